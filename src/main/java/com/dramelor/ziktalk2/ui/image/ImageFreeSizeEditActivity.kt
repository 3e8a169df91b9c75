/*
 * Loads the picture chosen by the intent's mode into a PhotoImageView. Once layout is known, it
 * gives that view the frame's position and size and the bitmap's size. On Done it writes the
 * view's crop as JPEG and closes. WRITE_POST reads and writes FeedWriteActivity's files, and any
 * other mode uses FeedDetailFragment's. The global layout listener stays registered until
 * onDestroy.
 */
package com.dramelor.ziktalk2.ui.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailFragment
import com.dramelor.ziktalk2.ui.feed.write.FeedWriteActivity
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.widget.PhotoImageView
import java.io.File
import java.io.FileOutputStream

/**
 * Crops and rotates a post's or a comment's picture at any aspect ratio: the whole frame is the
 * crop area. Reads the mode's origin file, writes the crop to its source file as JPEG and returns
 * RESULT_OK.
 */
class ImageFreeSizeEditActivity : Activity(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The decoded original; rotate and crop act on the view, and this bitmap itself is not changed
     * here.
     */
    private var bitmap: Bitmap? = null
    private lateinit var photo: PhotoImageView
    private lateinit var fitArea: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_selection_edit)
        val post = intent.getIntExtra(ARG_MODE, 0) == ImageModeType.WRITE_POST.value
        val input = if (post) FeedWriteActivity.getOriginSourceFile() else FeedDetailFragment.originSourceFile
        val output = if (post) FeedWriteActivity.getSourceFile() else FeedDetailFragment.sourceFile
        findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiTitle).text = intent.getStringExtra(ARG_TITLE)
        bitmap = input.inputStream().use { BitmapFactory.decodeStream(it) }
        photo = findViewById(R.id.uiPhotoImageView)
        photo.setImageBitmap(bitmap)
        fitArea = findViewById(R.id.uiFitArea)
        // Forcing the fit area to fill its parent makes the whole remaining screen the crop frame.
        fitArea.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        fitArea.viewTreeObserver.addOnGlobalLayoutListener(this)
        findViewById<View>(R.id.uiRotation90Left).setOnClickListener { photo.rotate() }
        // Reset returns the view to the bitmap's full width and height.
        findViewById<View>(R.id.uiReset).setOnClickListener { photo.reset(bitmap!!.width.toFloat(), bitmap!!.height.toFloat()) }
        findViewById<View>(R.id.uiDone).setOnClickListener {
            // Done is ignored while the view is animating, and a null crop leaves the screen open.
            if (!photo.mFlagAnimation) photo.cropBitmap(bitmap)?.let { done(it, output) }
        }
    }

    private fun done(cropped: Bitmap, output: File) {
        // JPEG quality 75; use closes the stream before the result is set.
        FileOutputStream(output).use { cropped.compress(Bitmap.CompressFormat.JPEG, 75, it) }
        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        fitArea.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * Runs after every layout pass, so the bounds follow any size change of the frame.
     */
    override fun onGlobalLayout() {
        val image = bitmap ?: return
        val xy = IntArray(2)
        fitArea.getLocationOnScreen(xy)
        // The content view's top is subtracted from the frame's screen y, e.g. a frame at y 300
        // with a content top of 80 gives 220.
        val top = window.findViewById<View>(Window.ID_ANDROID_CONTENT).top
        photo.setBounds(image.width.toFloat(), image.height.toFloat(), xy[0].toFloat(), (xy[1] - top).toFloat(),
            fitArea.width.toFloat(), fitArea.height.toFloat())
        photo.setImageSize(image.width.toFloat(), image.height.toFloat())
    }

    companion object {
        private const val ARG_MODE = "ARG_MODE"
        private const val ARG_TITLE = "ARG_TITLE"

        fun createIntent(context: Context?, mode: Int, title: String?): Intent =
            Intent(context, ImageFreeSizeEditActivity::class.java).putExtra(ARG_MODE, mode).putExtra(ARG_TITLE, title)
    }
}
