/*
 * Chains two results: the gallery pick, then the crop step. Cancelling the pick finishes with no
 * result set. Cancelling the crop opens the gallery again, so the screen closes only when a pick
 * is cancelled or a crop completes. Both files live in the app's cache directory.
 */
package com.dramelor.ziktalk2.ui.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Utils
import java.io.File
import java.util.UUID

/**
 * Picks a photo from the gallery and copies it to inputFile, then opens the crop step
 * (ImageSelectionEditActivity, which writes outputFile and opens the confirm step). RESULT_OK
 * from there is passed back to the caller; any other result picks again.
 */
class ImageSelectionActivity : AppCompatActivity() {

    companion object {
        private const val PICK_IMAGE = 1
        private const val EDIT_IMAGE = 2
        private const val ARG_MODE = "ARG_MODE"
        private const val ARG_TITLE = "ARG_TITLE"

        /** The picked photo, as the crop step reads it. */
        val inputFile: File get() = File(G.context.cacheDir, "image_selection_input")

        /** Each pick's crop has its own name, so no cached load of that name shows an earlier pick. */
        private var outputName = "image_selection_output.jpg"

        /** The cropped photo, as the crop step writes it and the confirm step shows it. */
        val outputFile: File get() = File(G.context.cacheDir, outputName)

        /** mode is an ImageModeType value; every caller passes null as extra. */
        fun createIntent(context: Context, mode: Int, title: String?, extra: Int?): Intent =
            Intent(context, ImageSelectionActivity::class.java).putExtra(ARG_MODE, mode).putExtra(ARG_TITLE, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity does not pick again; the result of the running pick still arrives
        // here.
        if (savedInstanceState == null) pickImage()
    }

    private fun pickImage() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE) {
            if (resultCode != Activity.RESULT_OK || uri == null) return finish()
            // The picked content is copied so the crop step reads a plain file; !! throws if the
            // resolver gives no stream.
            contentResolver.openInputStream(uri)!!.use { Utils.copyStreamToFile(it, inputFile) }
            outputName = "image_selection_output_${UUID.randomUUID()}.jpg"
            startActivityForResult(ImageSelectionEditActivity.createIntent(this, intent.getIntExtra(ARG_MODE, 0),
                intent.getStringExtra(ARG_TITLE)), EDIT_IMAGE)
        } else if (requestCode == EDIT_IMAGE) {
            // Any result but OK, including backing out of the crop step, opens the gallery again.
            if (resultCode != Activity.RESULT_OK) return pickImage()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
