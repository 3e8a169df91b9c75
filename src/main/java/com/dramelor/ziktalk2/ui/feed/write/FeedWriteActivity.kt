/*
 * Lets the user write a new feed post or edit an existing one, built from text, at most one image
 * and one audio clip, and then uploads it. A gallery pick or a camera capture is decoded, saved as
 * a JPEG to the origin file and handed to the image editor. The editor's result is read back from
 * the source file and becomes imagePath. Audio is recorded in a panel driven by recordPanel and,
 * once finished, is attached to recordPlayer, which plays it inside the post. imagePath, audioPath
 * and their dirty flags link these steps, survive recreation through the saved bundle, and decide
 * in submitPost which bytes are sent and which edit-mode flags are set.
 */
package com.dramelor.ziktalk2.ui.feed.write

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.InputFilter
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.CloudVisionImageAnnotator
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.data.PostPacket
import com.dramelor.ziktalk2.data.newapi.UserWritePostTransactionRequestDto
import com.dramelor.ziktalk2.data.response.PostResponse
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.enums.RequestPermission
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.feed.dialog.FeedWriteWarningDialog
import com.dramelor.ziktalk2.ui.image.ImageFreeSizeEditActivity
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.RecordPlayerView
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.reusable.GlideStrongTarget
import com.dramelor.ziktalk2.ui.widget.LimitEditText
import com.dramelor.ziktalk2.utils.TextViewUtils
import com.github.siyamed.shapeimageview.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayOutputStream
import java.io.File

import org.parceler.Parcels

class FeedWriteActivity : AppCompatActivity() {

    companion object {

        /**
         * Fixed JPEG under the app's external pictures directory. The camera writes its capture
         * here, startImageEdit saves a decoded gallery or camera bitmap here, and the editor is
         * then started on that image.
         */
        fun getOriginSourceFile(): File {
            val context = G.context
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            return File(dir, "write_post_origin_source.jpg")
        }

        /**
         * Fixed file that onActivityResult reads after the editor returns with request code 0; a
         * successful edit takes its path as imagePath.
         */
        fun getSourceFile(): File {
            val context = G.context
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            return File(dir, "write_post_source.jpg")
        }

        /**
         * Builds the launch intent; onCreate reads back the "editMode" and "postData" extras, and
         * postData may be null, which leaves the screen in new-post mode even when editMode is
         * true.
         */
        fun createIntent(context: Context, editMode: Boolean, postData: PostData?): Intent {
            val intent = Intent(context, FeedWriteActivity::class.java)
            intent.putExtra("editMode", editMode)
            intent.putExtra("postData", Parcels.wrap(postData))
            return intent
        }
    }

    /**
     * Recorder inside the recording panel, used while the user records, replays or re-records a
     * take.
     */
    private lateinit var recordPanel: RecordPlayer
    /**
     * Plays the clip attached to the post inside recordPlayerView; finishRecording copies the
     * panel's duration into it.
     */
    private lateinit var recordPlayer: RecordPlayer
    private lateinit var recordPlayerView: RecordPlayerView
    private var postData: PostData? = null
    private var editMode: Boolean = false
    /**
     * Set once the user picks, edits or removes an image; in edit mode it decides whether the
     * image file is read and sent or the post's existing image is kept.
     */
    private var imageDirty: Boolean = false
    private var audioDirty: Boolean = false
    /**
     * Local file path of the chosen image or, in edit mode while the image is unchanged, the first
     * image entry of postData.
     */
    private var imagePath: String? = null
    /**
     * Local recorded file path or, in edit mode while the audio is unchanged, the first audio
     * entry of postData; null means no clip is attached.
     */
    private var audioPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_feed)
        // Restores the four values written by onSaveInstanceState before the edit-mode setup
        // below, so the dirty flags can keep choices made before recreation.
        if (savedInstanceState != null) {
            imageDirty = savedInstanceState.getBoolean("imageDirtyFlag")
            imagePath = savedInstanceState.getString("imagePath", null)
            audioDirty = savedInstanceState.getBoolean("audioDirtyFlag")
            audioPath = savedInstanceState.getString("audioPath", null)
        }

        recordPlayerView = findViewById(R.id.uiHolderRecordPlayer)

        val uiBar: Bartender = findViewById(R.id.uiBar)
        // Both players are created on the same bar with mode 1, and each refreshes the two record
        // views when playback completes.
        recordPlayer = RecordPlayer(uiBar)
        recordPlayer.setMode(1)
        recordPlayer.setCompletionListener {
            refreshRecordViews()
        }
        recordPanel = RecordPlayer(uiBar)
        recordPanel.setMode(1)
        recordPanel.setCompletionListener {
            refreshRecordViews()
        }

        // Locals read from the intent and then copied into the fields, so the edit branch below
        // works on the intent's values.
        var editMode = false
        var postData: PostData? = null

        val intent = intent
        if (intent != null) {
            editMode = intent.getBooleanExtra("editMode", false)
            postData = Parcels.unwrap<PostData>(intent.getParcelableExtra("postData"))
        }
        this.editMode = editMode
        this.postData = postData

        // Caps the post text at 2000 characters.
        val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2000))

        val uiEditText: LimitEditText = findViewById(R.id.uiEditText)
        uiEditText.filters = filters

        // Shows the keyboard 200 ms later and skips this if the activity has been destroyed by
        // then.
        findViewById<LimitEditText>(R.id.uiEditText).postDelayed({
            if (Utils.isDestroyedOrDetached(this))
                return@postDelayed
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById(R.id.uiEditText), 0)
            findViewById<LimitEditText>(R.id.uiEditText).requestFocus()
        }, 200)

        // One-shot layout listener: it removes itself on the first layout and then shows a
        // restored imagePath. A path that is not an existing local file, such as an edit-mode
        // entry from postData, makes loadImage return without doing anything.
        findViewById<View>(R.id.uiImage).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("ObsoleteSdkInt")
            override fun onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older devices use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById<View>(R.id.uiImage).viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    @Suppress("DEPRECATION")
                    findViewById<View>(R.id.uiImage).viewTreeObserver.removeGlobalOnLayoutListener(this)
                }

                if (!imagePath.isNullOrEmpty())
                    loadImage(File(imagePath))
            }
        })

        // Edit mode applies only when postData also arrived; otherwise the screen is set up as a
        // new post.
        if (editMode && postData != null) {
            uiBar.findViewById<TextView>(R.id.uiTitle).text = getString(R.string.write_post_edit)
            findViewById<Button>(R.id.uiPost).text = getString(R.string.write_post_edit)

            val images = postData.images
            // An image picked or removed before the screen was recreated stays as restored.
            if (!images.isNullOrEmpty() && !imageDirty) {
                imagePath = images[0]
                Glide.with(this).load(images[0])
                    .into(findViewById<RoundedImageView>(R.id.uiImage))
                findViewById<View>(R.id.uiHolderImage).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.uiHolderImage).visibility = View.GONE
            }

            val audios = postData.audios
            val lengths = postData.lengths
            // A clip removed before the screen was recreated stays removed.
            if (!audios.isNullOrEmpty() && lengths != null && lengths.isNotEmpty() && (!audioDirty || audioPath != null)) {
                // editMode is always true here, so the existing clip audios[0] is used unless
                // audio changed before recreation or recordPlayer reports a recording, in which
                // case recordPlayer.filePath is used.
                audioPath = if (!editMode || audioDirty || recordPlayer.recorded) {
                    recordPlayer.filePath
                } else {
                    audios[0]
                }
                // lengths[0] is multiplied by 1000 to give durationMs; for example, a length of 7
                // gives 7000.
                recordPlayer.durationMs = lengths[0] * 1000
                recordPlayer.removable = true
                recordPlayer.setMode(1)
                recordPlayer.setCompletionListener {
                    refreshRecordViews()
                }
                refreshRecordViews()
                findViewById<View>(R.id.uiHolderRecordPlayer).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.uiHolderRecordPlayer).visibility = View.GONE
            }

            // Prefills the existing text and places the cursor at its end; null or empty text
            // leaves the field blank.
            postData.text?.let {
                if (it.isNotEmpty()) {
                    uiEditText.setText(it)
                    uiEditText.setSelection(it.length)
                }
            }
        } else {
            // New post: both holders start hidden, but a restored imagePath is still shown later
            // by the layout listener, because loadImage makes the image holder visible.
            uiBar.findViewById<TextView>(R.id.uiTitle).text = getString(R.string.write_post_post)
            findViewById<Button>(R.id.uiPost).text = getString(R.string.write_post_post)
            findViewById<View>(R.id.uiHolderImage).visibility = View.GONE
            findViewById<View>(R.id.uiHolderRecordPlayer).visibility = View.GONE
        }

        findViewById<Button>(R.id.uiPost).setOnClickListener {
            submitPost()
        }

        // Removing the image, picking from the gallery and using the camera each pass through
        // removeImage or a permission check first.
        findViewById<View>(R.id.uiImageRemoveTouch).setOnClickListener {
            removeImage()
        }

        findViewById<Button>(R.id.activity_write_post_button_gallery)
            .setOnClickListener {
                requestStoragePermission()
            }

        findViewById<Button>(R.id.activity_write_post_button_camera)
            .setOnClickListener {
                requestCameraPermission()
            }

        findViewById<Button>(R.id.activity_write_post_button_record)
            .setOnClickListener {
                startRecording()
            }

        // Cancel only asks for confirmation in the cases handled by confirmStopRecording.
        findViewById<TextView>(R.id.uiRecordCancel)
            .setOnClickListener {
                confirmStopRecording()
            }

        findViewById<TextView>(R.id.uiRecordDone)
            .setOnClickListener {
                finishRecording()
            }

        findViewById<ConstraintLayout>(R.id.uiHolderRecordRemove)
            .setOnClickListener {
                confirmRemoveRecord()
            }

        // A tap on the main record button steps through record, stop, play and pause, depending on
        // the panel's state.
        findViewById<ConstraintLayout>(R.id.uiHolderRecordRecording).setOnClickListener {
            toggleRecording()
        }

        findViewById<ConstraintLayout>(R.id.uiHolderRecordRerecording).setOnClickListener {
            confirmRerecord()
        }

        // Tapping the dimmed backdrop behind the panel acts like cancel.
        findViewById<View>(R.id.uiAlpha).setOnClickListener {
            confirmStopRecording()
        }

        // Tapping the attached player toggles playback, and its remove button detaches the clip.
        recordPlayerView.setOnClickListener {
            togglePlayback()
        }

        recordPlayerView.setRemoveOnClickListener {
            removeRecord()
        }

        // The recording panel and its backdrop start hidden until showRecordPanel opens them.
        findViewById<View>(R.id.uiRecordPanelMain).visibility = View.GONE
        findViewById<View>(R.id.uiAlpha).visibility = View.GONE

        refreshRecordViews()
        applyTextStyle()

        // The dialog's callback closes the screen through the base implementation and skips the
        // exit confirmation in this class's onBackPressed.
        FeedWriteWarningDialog.showIfNeeded(this) {
            super.onBackPressed()
        }
    }

    /**
     * Saves the four values that onCreate restores, so a chosen or removed image or clip survives
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("imageDirtyFlag", imageDirty)
        outState.putString("imagePath", imagePath)
        outState.putBoolean("audioDirtyFlag", audioDirty)
        outState.putString("audioPath", audioPath)
    }

    /**
     * Stops and releases whichever RecordPlayer is current before the activity goes away.
     */
    override fun onDestroy() {
        RecordPlayer.releaseCurrent()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled pickers, camera or editor change nothing.
        if (resultCode != Activity.RESULT_OK)
            return

        // request codes: 0 image edit, 1 gallery pick, 2 camera capture
        val toEditBitmap = when (requestCode) {
            0 -> {
                null
            }
            1 -> {
                // A gallery result with no data is ignored.
                if (data == null)
                    return
                val photoUri = data.data!!
                // The decoded gallery image is passed to startImageEdit below.
                GlobalImage.decodeBitmapFromUri(this, photoUri)
            }
            2 -> {
                // The camera wrote straight to the origin file, so it is decoded from there.
                GlobalImage.decodeBitmapFromFile(getOriginSourceFile())
            }
            else -> null
        }

        // The editor result is loaded from the source file, and imagePath is only updated when
        // that file exists. imageDirty is set in either case, so edit mode treats the image as
        // changed.
        if (requestCode == 0) {
            loadImage(getSourceFile())
            if (getSourceFile().exists()) {
                imagePath = getSourceFile().path
            }
            // Brings the keyboard back 200 ms after returning from the editor, unless the activity
            // is gone.
            findViewById<LimitEditText>(R.id.uiEditText).postDelayed({
                if (Utils.isDestroyedOrDetached(this))
                    return@postDelayed
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById(R.id.uiEditText), 0)
            }, 200)
            imageDirty = true
        } else {
            // Gallery and camera results go on to the editor; unknown codes produce null, which
            // startImageEdit ignores.
            startImageEdit(toEditBitmap)
        }
    }

    override fun onBackPressed() {
        // Leaving asks for confirmation. Once confirmed, the base implementation finishes the
        // screen, then the panel is hidden, playback is released and the keyboard is closed.
        TwoButtonDialog.showMessageResDialog(this, R.string.post_exit_question) {
            super.onBackPressed()
            hideRecordPanel()
            RecordPlayer.releaseCurrent()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<LimitEditText>(R.id.uiEditText).windowToken, 0)
        }
    }

    private fun startImageEdit(bitmap: Bitmap?) {
        // A failed decode arrives as null and opens nothing.
        if (bitmap == null)
            return

        val file = getOriginSourceFile()
        GlobalHelper.saveBitmapAsJpeg(bitmap, file)
        // The bitmap is recycled right after it is saved as a JPEG, so it must not be used after
        // this point.
        bitmap.recycle()

        val uiTitle: TextView = findViewById<Bartender>(R.id.uiBar).findViewById(R.id.uiTitle)
        // The editor receives the write-post mode and the bar's current title, which is the post
        // or edit label set in onCreate.
        val intent: Intent = ImageFreeSizeEditActivity.createIntent(this, ImageModeType.WRITE_POST.value, uiTitle.text.toString())

        // result arrives in onActivityResult with request code 0
        startActivityForResult(intent, 0)
    }

    private fun loadImage(file: File?) {
        // Missing or nonexistent files are ignored, which also covers remote image entries that
        // are not local files.
        if (file == null || !file.exists())
            return

        val rm = Glide.with(this)
        // The options are set as defaults on the activity's request manager, so they also apply to
        // later loads through Glide.with(this). Both caches are skipped because the source file
        // keeps one fixed name across edits, and a cached result for that path could show an
        // earlier image.
        rm.applyDefaultRequestOptions(RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true))
        rm.load(file)
            .into(findViewById<RoundedImageView>(R.id.uiImage))

        findViewById<View>(R.id.uiHolderImage).visibility = View.VISIBLE
    }

    private fun showRecordPanel() {
        // Hides the keyboard and stops any current playback before the panel and backdrop appear
        // over the option row.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<LimitEditText>(R.id.uiEditText).windowToken, 0)
        RecordPlayer.releaseCurrent()
        findViewById<View>(R.id.uiRecordPanelMain).visibility = View.VISIBLE
        findViewById<View>(R.id.uiAlpha).visibility = View.VISIBLE
        findViewById<View>(R.id.uiHolderOption).visibility = View.GONE
        refreshRecordViews()
    }

    private fun confirmStopRecording() {
        // Asks only while recording or when the take is at least 10000 ms long. For example, a
        // 4-second take closes at once, while a 12-second take asks first.
        if (recordPanel.recording || recordPanel.durationMs >= 10_000) {
            TwoButtonDialog.showMessageResDialog(this, R.string.audio_recording_confirm_stop) {
                hideRecordPanel()
            }
        } else {
            hideRecordPanel()
        }
    }

    private fun requestCameraPermission() {
        val requestCode = RequestPermission.CAMERA.value
        val msg = getString(R.string.request_camera_permission)
        val buttonText = getString(R.string.request_permission_confirm)
        // When permission is already held the camera opens now; otherwise
        // onRequestPermissionsResult launches it once the CAMERA request code returns granted.
        if (GlobalHelper.checkPermission(this, android.Manifest.permission.CAMERA, requestCode, msg, buttonText)) {
            GlobalHelper.launchCameraCapture(this, getOriginSourceFile())
        }
    }

    private fun requestStoragePermission() {
        val requestCode = RequestPermission.READ_EXTERNAL_STORAGE.value
        val msg = getString(R.string.request_storage_permission)
        val buttonText = getString(R.string.request_permission_confirm)
        // Same pattern as the camera: a grant that arrives later opens the picker from
        // onRequestPermissionsResult.
        if (GlobalHelper.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, requestCode, msg, buttonText)) {
            GlobalHelper.pickImage(this)
        }
    }

    /**
     * Removes selected image.
     * This abandons previous image set by user.
     */
    private fun removeImage() {
        // Setting the dirty flag also stops onCreate from restoring postData's first image after
        // recreation, and a null path sends no image and leaves flag bit 1 clear.
        imageDirty = true
        imagePath = null
        findViewById<View>(R.id.uiHolderImage).visibility = View.GONE
    }

    private fun submitPost() {
        val uiEditText: LimitEditText = findViewById(R.id.uiEditText)
        val userComment = uiEditText.text.toString()

        // An unchanged image or clip in edit mode still counts as content here.
        if (imagePath.isNullOrEmpty() && audioPath.isNullOrEmpty() && userComment.isEmpty()) {
            Toast.makeText(this, R.string.error_contents_are_exist, Toast.LENGTH_SHORT).show()
            return
        }

        val learnLanguageCode = GlobalHelper.learnLanguageCode
        val nativeLanguageCode = GlobalHelper.nativeLanguageCode
        var bytes: ByteArray? = null
        // flag bits set in edit mode: 1 = image left unchanged, 2 = audio left unchanged
        var key = 0
        // A new post, or a changed image in edit mode, reads the whole local file. imagePath is
        // non-empty here, so an image removed in edit mode never reaches this branch.
        if (!imagePath.isNullOrEmpty()) {
            var totalBytes: ByteArray? = null
            if (!editMode) {
                totalBytes = Helper.readBytesFromPath(imagePath)
            } else if (imageDirty) {
                totalBytes = Helper.readBytesFromPath(imagePath)
            } else {
                // Flag bit 1 makes the upload step below skip the thumbnail decode and call
                // uploadPost with no bitmap, so no annotation is sent. The paths stay for a retry.
                key = key or 1
            }
            bytes = totalBytes
        }
        // Counts of attached image and audio payloads, each 0 or 1, passed into the packet.
        val totalImageBytesSize = if (bytes != null) 1 else 0
        var bytes2: ByteArray? = null
        if (!audioPath.isNullOrEmpty()) {
            // Audio follows the same rule as the image: read the local file unless edit mode keeps
            // the existing clip, which sets flag bit 2 instead.
            bytes2 = if (!editMode) {
                Helper.readBytesFromPath(audioPath)
            } else if (audioDirty) {
                Helper.readBytesFromPath(audioPath)
            } else {
                key = key or 2
                null
            }
        }
        val totalAudioBytesSize = if (bytes2 != null) 1 else 0
        var postId: String? = null
        // Only edit mode sends the existing post id.
        if (editMode) {
            val postData = postData
            if (postData != null) {
                postId = postData.id
            }
        }

        val indicator = CommonIndicator.show(this, false)

        val request = PostPacket(
            G.userId,
            G.ticket,
            userComment,
            totalImageBytesSize,
            totalAudioBytesSize,
            postId = postId,
            flags = key
        )

        // Compresses the thumbnail to JPEG at quality 75 and annotates it through
        // CloudVisionImageAnnotator, then sends the packet with the image bytes, the annotation
        // text and the audio bytes through Nexus.post. A null bitmap sends no annotation.
        fun uploadPost(sourceForUploadBitmap: Bitmap?, bittt: ByteArray?, audibitbit: ByteArray?) {
            var string: String? = null
            if (sourceForUploadBitmap != null) {
                val byteOutStream = ByteArrayOutputStream()
                sourceForUploadBitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteOutStream)
                val jpegBytes = byteOutStream.toByteArray()
                string = CloudVisionImageAnnotator.annotate(this@FeedWriteActivity, jpegBytes)
            }
            val successListener = object : OnResultListener<PostResponse> {
                override fun onResult(response: PostResponse) {
                    indicator.dismiss()
                    // Error 0 means success: the returned post is merged into the cache and its
                    // listeners are renotified. Only a new post then calls the write-post
                    // transaction with the packet's id and ticket, and the screen closes if it is
                    // still alive.
                    if (response.error == 0) {
                        val post = G.cacheManager.mergePost(response.post)
                        response.post = post
                        G.cacheManager.postCache.renotify(response.post!!.id)
                        if (!editMode) {
                            val transactionRequest = UserWritePostTransactionRequestDto(request.id!!, request.ticket!!)
                            Nexus.writePostTransactionApiCall(this@FeedWriteActivity, transactionRequest)
                        }
                        if (!Utils.isDestroyedOrDetached(this@FeedWriteActivity))
                            this@FeedWriteActivity.finish()
                    } else {
                        when (response.error) {
                            // Error codes 20 and 429 map to their own string messages; any other
                            // code is shown as a number.
                            20 -> {
                                Toast.makeText(this@FeedWriteActivity, R.string.alert_inappropriate_image, Toast.LENGTH_SHORT).show()
                            }
                            429 -> {
                                Toast.makeText(this@FeedWriteActivity, R.string.alert_too_frequently_in_a_short_time, Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                Toast.makeText(this@FeedWriteActivity, "post error ${response.error}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
            val errorListener = G.createErrorListener(this, indicator)
            Nexus.post(this, request, bittt, string, audibitbit, successListener, errorListener)
        }

        // An image that must be sent is first decoded into a thumbnail fitting 256 by 256
        // (CENTER_INSIDE), which only feeds the annotation. For example, a 1024 by 768 photo comes
        // out at about 256 by 192.
        if (!imagePath.isNullOrEmpty() && (key and 1) == 0) {
            val file = File(imagePath)
            if (file.exists()) {
                val rm = Glide.with(this)
                rm.applyDefaultRequestOptions(RequestOptions()
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .override(256, 256))
                val glideRequest = rm.asBitmap()
                glideRequest.load(file)
                glideRequest.into(object : GlideStrongTarget() {

                    // A decode failure dismisses the indicator and sends nothing.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        indicator.dismiss()
                        release()
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (resource != null && !resource.isRecycled) {
                            uploadPost(resource, bytes, bytes2)
                        }
                        release()
                    }
                })
            } else {
                // A missing file likewise only dismisses the indicator.
                indicator.dismiss()
            }
        } else {
            // This branch only runs with no image path or with flag bit 1 set; bytes is null in
            // both cases, so null is passed for the image.
            uploadPost(null, null, bytes2)
        }
    }

    /**
     * Applies the highlight style to the comment label below the editor.
     */
    fun applyTextStyle() {
        val commentZik: TextView = findViewById(R.id.activity_write_post_text_comment_zik)
        TextViewUtils.applyZikHighlight(commentZik)
    }

    /**
     * This handles the callback of permission request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        ZLog.d("WritePostActivity", "onRequestPermissionsResult : requestCode=$requestCode permissions=$permissions grantResults=$grantResults")

        // Each permission value is 0 when granted, so all-zero results mean every requested
        // permission was granted, and the matching action then resumes.
        var allZero = false
        when {
            requestCode == RequestPermission.READ_EXTERNAL_STORAGE.value -> {
                if (Utils.isAllZero(grantResults)) {
                    allZero = true
                    GlobalHelper.pickImage(this)
                }
            }
            requestCode == RequestPermission.CAMERA.value ->  {
                if (Utils.isAllZero(grantResults)) {
                    allZero = true
                    GlobalHelper.launchCameraCapture(this, getOriginSourceFile())
                }
            }
            requestCode == RequestPermission.RECORD_AUDIO.value -> {
                if (Utils.isAllZero(grantResults)) {
                    allZero = true
                    showRecordPanel()
                }
            }
            else -> return
        }

        if (!allZero)
            Toast.makeText(this, R.string.required_permission_denied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Syncs both the attached player view and the panel with their players' current state.
     */
    private fun refreshRecordViews() {
        recordPlayer.updateView(recordPlayerView)
        recordPanel.updateViews(findViewById(R.id.uiRecordPanelMain))
    }

    private fun startRecording() {
        // With the permission already held the panel opens now; otherwise a RECORD_AUDIO grant
        // opens it from onRequestPermissionsResult.
        if (RecordPlayer.requestRecordPermission(this)) {
            showRecordPanel()
        }
    }

    private fun finishRecording() {
        // Only a panel holding a finished take is attached. Positions are rewound and the attached
        // player takes over the panel's duration.
        if (recordPanel.recorded) {
            recordPanel.reset()
            recordPlayer.reset()
            recordPanel.positionMs = 0
            recordPlayer.positionMs = 0
            recordPlayer.durationMs = recordPanel.durationMs
            // confirmStopRecording may hide the panel at once or only after a dialog; either way
            // the code below runs straight away.
            confirmStopRecording()

            // A take with a duration above zero is saved, its recorded file becomes audioPath and
            // audioDirty is set, so submitPost reads the local bytes and togglePlayback plays the
            // local file.
            if (recordPanel.durationMs > 0) {
                refreshRecordViews()
                findViewById<RecordPlayerView>(R.id.uiHolderRecordPlayer).visibility = View.VISIBLE
                recordPanel.saveRecording()
                audioPath = RecordPlayer.buildFilePath(this, RecordPlayer.recordedFileName)
                audioDirty = true
            } else {
                findViewById<RecordPlayerView>(R.id.uiHolderRecordPlayer).visibility = View.GONE
            }
        }
    }

    /**
     * Reverses showRecordPanel: the panel and backdrop go, the option row returns, and the panel's
     * player is reset.
     */
    fun hideRecordPanel() {
        findViewById<View>(R.id.uiRecordPanelMain).visibility = View.GONE
        findViewById<View>(R.id.uiAlpha).visibility = View.GONE
        findViewById<View>(R.id.uiHolderOption).visibility = View.VISIBLE
        recordPanel.reset()
        refreshRecordViews()
    }

    private fun togglePlayback() {
        // Always points the player at the recorded file first. A new post or changed audio plays
        // that local file, while an unchanged edit-mode clip plays audioPath by URL instead.
        recordPlayer.filePath = RecordPlayer.buildFilePath(this, RecordPlayer.recordedFileName)
        if (recordPlayer.playing) {
            recordPlayer.pausePlayback()
        } else if (!editMode || audioDirty) {
            RecordPlayer.stopOtherPlayer(recordPlayer)
            recordPlayer.playFile()
        } else {
            // With no clip path the method returns before refreshing the views.
            val path = audioPath ?: return
            RecordPlayer.stopOtherPlayer(recordPlayer)
            recordPlayer.playUrl(path)
        }
        refreshRecordViews()
    }

    private fun removeRecord() {
        // Marking the audio dirty with a null path keeps onCreate from restoring the existing
        // clip, and submitPost sends no audio and leaves flag bit 2 clear.
        audioDirty = true
        audioPath = null
        findViewById<RecordPlayerView>(R.id.uiHolderRecordPlayer).visibility = View.GONE
        recordPlayer.reset()
        refreshRecordViews()
    }

    private fun toggleRecording() {
        // Replaces the {s} placeholder with 1, the minimum length in seconds enforced below.
        val alertMessage = getString(R.string.audio_recording_alert_min_seconds).replace("{s}", "1")
        // A recorded panel pauses playback, stops an ongoing recording, or replays the take from
        // the recording file. Otherwise the tap stops a recording or starts a new one into that
        // file.
        if (recordPanel.recorded) {
            if (recordPanel.playing) {
                recordPanel.pausePlayback()
            } else if (recordPanel.recording) {
                // Stopping before 1000 ms is refused; for example, at a position of 800 ms the
                // toast shows and recording continues.
                if (recordPanel.positionMs < 1000) {
                    Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show()
                    return
                }
                recordPanel.stopRecording()
            } else {
                recordPanel.filePath = RecordPlayer.buildFilePath(this, RecordPlayer.recordingFileName)
                recordPanel.playFile()
            }
        } else if (recordPanel.recording) {
            if (recordPanel.positionMs < 1000) {
                Toast.makeText(this, alertMessage, Toast.LENGTH_SHORT).show()
                return
            }
            recordPanel.stopRecording()
        } else {
            recordPanel.filePath = RecordPlayer.buildFilePath(this, RecordPlayer.recordingFileName)
            recordPanel.startRecording()
        }
        refreshRecordViews()
    }

    private fun confirmRemoveRecord() {
        // Ignored while the panel is playing or recording.
        if (recordPanel.playing || recordPanel.recording) {
            return
        }
        // Takes under 10000 ms are dropped without asking and only lose their recorded flag;
        // longer takes need confirmation, which also zeroes position and duration.
        if (recordPanel.durationMs < 10_000) {
            recordPanel.recorded = false
            refreshRecordViews()
            return
        }
        TwoButtonDialog.showMessageResDialog(this, R.string.audio_recording_confirm_delete) {
            recordPanel.recorded = false
            recordPanel.positionMs = 0
            recordPanel.durationMs = 0
            refreshRecordViews()
        }
    }

    private fun confirmRerecord() {
        // Re-recording is ignored during playback; takes under 10000 ms restart at once, and
        // longer ones ask first.
        if (recordPanel.playing) {
            return
        }
        if (recordPanel.durationMs < 10_000) {
            recordPanel.startRecording()
            refreshRecordViews()
            return
        }
        TwoButtonDialog.showMessageResDialog(this, R.string.audio_recording_confirm_rerecording) {
            recordPanel.startRecording()
            refreshRecordViews()
        }
    }
}
