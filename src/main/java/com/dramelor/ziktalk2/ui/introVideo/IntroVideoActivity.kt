/*
 * Lets the user supply an intro video either from a content picker or by recording one, then opens
 * IntroVideoConfirmActivity. A picked video is copied on a background thread into intro_video.mp4
 * in the app's external Pictures directory, and its path is stored in RegisterTutorDataParent
 * before the confirm screen starts. Recording first checks camera, storage and audio permissions
 * and requests any that are missing. When the confirm screen returns RESULT_VIDEO_UPLOADED, this
 * screen finishes and a notice appears shortly after on whichever activity is current.
 */
package com.dramelor.ziktalk2.ui.introVideo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.RegisterTutorDataParent
import com.dramelor.ziktalk2.ui.VideoCaptureActivity
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.reusable.Bartender
import java.io.File
import java.io.InputStream

class IntroVideoActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created on the first findView call; maps view ids to views.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Builds a new File on each access, always with the same name, so every picked video goes to
     * the same path.
     */
    private val videoFile: File
        private get() {
            val dir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            return File(dir, "intro_video.mp4")
        }

    /**
     * The copy starts one second later on a background thread; the rest then runs on the main
     * thread. On failure the indicator is dismissed and a toast is shown.
     */
    private fun saveVideoFile(indicator: CommonIndicator, inputStream: InputStream?, videoFile: File) {
        // The one-second delay is posted on the view with id activity_intro_video; only the copy
        // itself runs off the main thread.
        findView<Bartender>(R.id.activity_intro_video).postDelayed(object : Runnable {
            override fun run() {
                Thread {
                    // Any exception from the copy becomes false, so it never escapes the
                    // background thread and the outcome reaches the UI step below.
                    val copied = try {
                        Utils.copyStreamToFile(inputStream, videoFile)
                        true
                    } catch (ignored: Exception) {
                        false
                    }
                    runOnUiThread {
                        try {
                            // Throwing sends a failed copy into the same catch as failures of the
                            // steps below, so each failure ends with the indicator dismissed and
                            // one toast.
                            if (!copied) throw IllegalStateException()
                            ZLog.d(TAG, "onActivityResult : Runnable.Run")
                            indicator.dismiss()
                            // A null RegisterTutorDataParent instance throws here and is handled
                            // by the catch as a failure.
                            RegisterTutorDataParent.getInstance()!!.videoFilePath = videoFile.path
                            RegisterTutorDataParent.save()
                            // The path is already saved at this point; if the activity went away
                            // during the copy, only the confirm screen is skipped.
                            if (Utils.isDestroyedOrDetached(this@IntroVideoActivity)) return@runOnUiThread
                            startActivityForResult(Intent(IntroVideoConfirmActivity.createIntent(this@IntroVideoActivity)),
                                    REQ_CODE_CONFIRM_VIDEO)
                        } catch (ignored: Exception) {
                            indicator.dismiss()
                            Toast.makeText(G.context, R.string.error_get_video_file_fail, Toast.LENGTH_LONG).show()
                        }
                    }
                }.start()
            }
        }, 1000)
    }

    private fun takeVideo() {
        ZLog.d(TAG, "takeVideo")
        startActivityForResult(VideoCaptureActivity.createIntent(this), REQ_CODE_TAKE_VIDEO)
    }

    // Looks up a view by id, caching the result.
    fun <T : View> findView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Picker and capture results with RESULT_OK both lead to the confirm screen; any other result
     * code, such as a cancel, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ZLog.d(TAG, "onActivityResult")
        if (requestCode == REQ_CODE_GET_VIDEO_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            try {
                // A missing result intent or URI throws and is caught below, as is a failure to
                // open the stream.
                val inputStream = applicationContext.contentResolver.openInputStream(data!!.data!!)
                val videoFile = videoFile
                saveVideoFile(CommonIndicator.show(this, false), inputStream, videoFile)
            } catch (ignored: Exception) {
                Toast.makeText(G.context, R.string.error_get_video_file_fail, Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == REQ_CODE_TAKE_VIDEO && resultCode == Activity.RESULT_OK) {
            startActivityForResult(Intent(IntroVideoConfirmActivity.createIntent(this)),
                    REQ_CODE_CONFIRM_VIDEO)
        } else if (requestCode == REQ_CODE_CONFIRM_VIDEO && resultCode == RESULT_VIDEO_UPLOADED) {
            // The dialog goes to G.activityTracker.currentActivity after 50 ms rather than to this
            // activity, which finishes right away.
            Utils.runOnUiThreadDelayed(Runnable {
                val activity = G.activityTracker.currentActivity
                if (activity != null) {
                    AlertDialog.Builder(activity).setMessage(R.string.video_uploaded_but_it_will_take_some_time).setPositiveButton(R.string.ok, null).setCancelable(true).create().show()
                }
            }, 50L)
            finish()
        }
    }

    override fun onClick(v: View) {
        if (v == findView<Button>(R.id.uiChooseFromLibrary)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "video/*"
            startActivityForResult(intent, REQ_CODE_GET_VIDEO_FROM_GALLERY)
        } else if (v == findView<Button>(R.id.uiStartRecording)) {
            // Only the permissions not yet granted are requested; if none are missing, recording
            // starts at once.
            val missingPermissions = Utils.getMissingPermissions(G.context,
                    arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.RECORD_AUDIO"))
            if (missingPermissions.isEmpty()) {
                takeVideo()
            } else {
                ActivityCompat.requestPermissions(this, missingPermissions, REQ_CODE_REQUEST_PERMISSION_TAKE_VIDEO)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_intro_video)
        // Loads the stored registration data before any result handler writes videoFilePath into
        // it.
        RegisterTutorDataParent.load()
        findView<Button>(R.id.uiChooseFromLibrary).setOnClickListener(this)
        findView<Button>(R.id.uiStartRecording).setOnClickListener(this)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Home acts like back; every item, handled or not, is reported as consumed by returning
        // true.
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ZLog.d(TAG, "onRequestPermissionsResult : requestCode=$requestCode permissions=$permissions grantResults=$grantResults")
        if (requestCode == REQ_CODE_REQUEST_PERMISSION_TAKE_VIDEO) {
            // Android reports each granted permission as 0 (PERMISSION_GRANTED); recording starts
            // only when Utils.isAllZero accepts the results, otherwise a toast reports the denial.
            if (Utils.isAllZero(grantResults)) {
                takeVideo()
            } else {
                Toast.makeText(G.context, R.string.required_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "IntroVideoActivity"
        private const val REQ_CODE_GET_VIDEO_FROM_GALLERY = 1
        private const val REQ_CODE_TAKE_VIDEO = 2
        private const val REQ_CODE_REQUEST_PERMISSION_TAKE_VIDEO = 3
        private const val REQ_CODE_CONFIRM_VIDEO = 4
        /**
         * Result code the confirm screen returns after an upload; it is checked only under
         * REQ_CODE_CONFIRM_VIDEO.
         */
        private const val RESULT_VIDEO_UPLOADED = 121

        /**
         * No extras are needed; the screen reads its data from RegisterTutorDataParent, loaded in
         * onCreate.
         */
        fun createIntent(context: Context?): Intent {
            return Intent(context, IntroVideoActivity::class.java)
        }
    }
}
