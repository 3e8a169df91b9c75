/*
 * Shows the recorded intro video for review and uploads it to the server once the user confirms.
 * onCreate loads RegisterTutorDataParent, reads its videoFilePath and plays that file in a
 * VideoView with playback controls. onClick relies on that loaded instance. The Yes button sends
 * G.session and the file through uploadProfileVideo. That method packs both into a
 * KeyValueBytesStream, posts it on an AsyncTask, shows byte progress in a dialog and hands the
 * parsed ResponseBase or an error back on the UI thread. Record Again clears the stored path and
 * closes the screen.
 */
package com.dramelor.ziktalk2.ui.introVideo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.RecoverySystem
import android.view.View
import android.widget.Button
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.KeyValueBytesStream
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.IdTicketPacket
import com.dramelor.ziktalk2.data.RegisterTutorDataParent
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.nexus.type.NexusType
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.ZikProgressDialog
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class IntroVideoConfirmActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        private val TAG = "IntroVideoConfirmActivity"

        fun createIntent(context: Context): Intent {
            return Intent(context, IntroVideoConfirmActivity::class.java)
        }
    }

    /**
     * The success listener and the error listener both run on the UI thread, after the progress
     * dialog is dismissed. Any exception raised on the worker thread goes to errorListener.
     */
    fun uploadProfileVideo(packet: IdTicketPacket, file: File,
                           listener: OnResultListener<ResponseBase>?, errorListener: OnResultListener<Throwable>?) {

        val json = Gson().toJson(packet)

        // totalSize() sets both the dialog maximum and the fixed HTTP body length, so both entries
        // must be added before either call.
        val streams = KeyValueBytesStream()
        streams.addString("json", json)
        streams.addFile("file", file)

        // The dialog is created with the total byte count, and the progress values from writeTo
        // are passed to it unchanged.
        val dialog = ZikProgressDialog.createAndShow(this, getString(R.string.uploading_video), streams.totalSize())

        // The anonymous task keeps references to the activity, the dialog and the stream for as
        // long as it runs.
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<Void, Int, Void?>() {
            @Deprecated("Deprecated in Java")
            override fun doInBackground(vararg params: Void): Void? {
                try {
                    // If the short pause before connecting is interrupted, the interruption is
                    // only printed and the upload still goes ahead.
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                try {
                    val url = URL(NexusType.ADDRESS.getUrl() + "/api/v0/upload_profile_video")
                    val connection = url.openConnection() as HttpURLConnection
                    connection.doOutput = true
                    // In fixed-length mode the body is streamed without being buffered, and
                    // exactly totalSize() bytes must be written; any other count makes the request
                    // fail.
                    connection.setFixedLengthStreamingMode(streams.totalSize())
                    connection.requestMethod = "POST"
                    // The body is the raw KeyValueBytesStream encoding rather than a multipart
                    // form.
                    connection.setRequestProperty("Content-Type", "application/octet-stream")

                    streams.writeTo(BufferedOutputStream(connection.outputStream), object : RecoverySystem.ProgressListener {
                        override fun onProgress(i: Int) {
                            ZLog.d(TAG, "KeyValueBytesStream::ProgressListener::onProgress : $i")
                            // onProgress is called on the worker thread, so the dialog update is
                            // posted to the UI thread.
                            Utils.runOnUiThread { dialog.setProgress(i) }
                        }
                    })
                    ZLog.d(TAG, "uploadProfileVideo : write complete")

                    // Reading the input stream completes the exchange. A non-2xx status makes
                    // getInputStream throw, which sends control to the catch block.
                    val reader = BufferedReader(InputStreamReader(BufferedInputStream(connection.inputStream)))
                    val f = StringBuilder()
                    // Lines are joined without separators, which leaves a JSON reply intact.
                    do {
                        val s = reader.readLine() ?: break
                        f.append(s)
                    } while (true)
                    reader.close()
                    connection.disconnect()

                    Utils.runOnUiThread {
                        dialog.dismiss()
                        listener?.onResult(Gson().fromJson(f.toString(), ResponseBase::class.java))
                    }
                } catch (e: Exception) {
                    // The cause is only logged; the caller receives a generic Throwable.
                    ZLog.e(TAG, "uploadProfileVideo : " + e.message)
                    Utils.runOnUiThread {
                        dialog.dismiss()
                        errorListener?.onResult(Throwable("write stream error"))
                    }
                }
                return null
            }
        }
        task.execute(null, null)
    }


    override fun onClick(v: View?) {
        ZLog.d(TAG, "onClick")
        if (v == findViewById<Button>(R.id.uiYes)) {
            // The !! depends on onCreate having already run RegisterTutorDataParent.load().
            val params = RegisterTutorDataParent.getInstance()!!
            val filePath = params.videoFilePath
            val file = File(filePath)

            // This indicator is shown alongside the upload dialog and is dismissed in both
            // listeners.
            val d = CommonIndicator.show(this, false)

            uploadProfileVideo(G.session, file, object : OnResultListener<ResponseBase> {
                override fun onResult(response: ResponseBase) {
                    ZLog.d(TAG, "uploadProfileVideo")
                    d.dismiss()
                    // Only error == 0 counts as success. Any other code shows a toast and returns,
                    // so the activity stays open.
                    if (response.error == 0) {
                        val userProfile = G.userProfile
                        // When G.userProfile is null, the flag is skipped and null is written
                        // back.
                        userProfile?.setVideoReceived(true)
                        G.userProfile = userProfile

                        Toast.makeText(G.context, R.string.success_upload_video, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(G.context, R.string.error_failed_to_upload_video, Toast.LENGTH_LONG).show()
                        return
                    }
                    // The recording is deleted only after the server has accepted it. A server
                    // error or a transport failure keeps the file so the user can try again.
                    try {
                        file.delete()
                    } catch (e: Exception) {
                        ZLog.e(TAG, "uploadProfileVideo : " + e.message)
                    }

                    // The upload may finish after the activity has been destroyed. In that case
                    // the activity does not set a result or finish.
                    if (Utils.isDestroyedOrDetached(this@IntroVideoConfirmActivity)) {
                        return
                    }
                    // Result 121 is set only when the server accepted the upload.
                    setResult(121)
                    finish()
                }
            }, object : OnResultListener<Throwable> {
                override fun onResult(throwable: Throwable) {
                    d.dismiss()
                    Toast.makeText(G.context, R.string.error_failed_to_upload_video, Toast.LENGTH_LONG).show()
                }
            })
        } else if (v == findViewById<Button>(R.id.uiRecordAgain)) {
            val params = RegisterTutorDataParent.getInstance()!!
            // No result is set here, so the caller receives the default cancelled result.
            params.videoFilePath = null
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        ZLog.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_intro_video_confirm)

        // The controller is anchored to the video view so its playback controls appear over it.
        val controller = MediaController(this)
        controller.setAnchorView(findViewById<View>(R.id.uiVideo))
        (findViewById<View>(R.id.uiVideo) as VideoView).setMediaController(controller)

        // load() must run before getInstance(), because its result is dereferenced with !!.
        RegisterTutorDataParent.load()
        val params = RegisterTutorDataParent.getInstance()!!
        val filePath = params.videoFilePath
        val file = File(filePath)

        (findViewById<View>(R.id.uiVideo) as VideoView).setVideoURI(Uri.fromFile(file))
        (findViewById<View>(R.id.uiVideo) as VideoView).start()

        // Both buttons share this activity as their listener, and onClick tells them apart by
        // comparing views.
        findViewById<View>(R.id.uiYes).setOnClickListener(this)
        findViewById<View>(R.id.uiRecordAgain).setOnClickListener(this)
    }
}
