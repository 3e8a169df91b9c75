/*
 * Shows one feed post with its comment thread, and lets the user write, edit and send a comment
 * with text tags, one image and one audio clip. The post comes first from the cache and is then
 * refreshed from the server. applyPostState either shows the empty state or resets RequestPack and
 * starts loadComments, which pages comments into the adapter. Draft attachments live in imagePath
 * and audioPath, with dirty flags that tell sendComment whether to upload new bytes or keep the
 * edited comment's existing media. Two RecordPlayer objects split the work: recordPanel drives the
 * record-and-review panel, and recordPlayer plays the clip attached to the draft.
 */
package com.dramelor.ziktalk2.ui.feed.detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.CloudVisionImageAnnotator
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.CommentData2
import com.dramelor.ziktalk2.data.CommentPacket2
import com.dramelor.ziktalk2.data.GetCommentsPacket
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.PostData
import com.dramelor.ziktalk2.data.response.CommentResponse
import com.dramelor.ziktalk2.data.response.GetCommentsResponse2
import com.dramelor.ziktalk2.data.response.PostResponse
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.enums.RequestPermission
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.extension.TagEditText
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionActivity
import com.dramelor.ziktalk2.ui.image.ImageFreeSizeEditActivity
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.RecordPlayerView
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.reusable.GlideStrongTarget
import com.dramelor.ziktalk2.utils.UIUtils
import com.github.siyamed.shapeimageview.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference

import org.apache.commons.lang3.ArrayUtils

/**
 * Also serves as the one click listener for most of its controls; onClick tells the source apart
 * by comparing the clicked view's identity with each looked-up view.
 */
class FeedDetailFragment : Fragment(), View.OnClickListener {

    companion object {
        private const val TAG = "PostDetailFragment"

        // request codes handled in onActivityResult
        private const val IMAGE_CREATED = 0
        private const val GALLERY_PICK = 1
        private const val CAMERA_CAPTURE = 2

        /**
         * Weak so that callers of getInstance can reach the live fragment without keeping a
         * destroyed one alive; onCreate sets it and onDestroy clears it.
         */
        private var instance = WeakReference<FeedDetailFragment>(null)

        /**
         * Recomputed on each access, with a fixed name in the app's external pictures folder, so
         * every camera capture or picked image overwrites the previous one before it goes to the
         * editor.
         */
        val originSourceFile: File
            get() = File(G.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "post_detail_origin_source.jpg")

        /**
         * Fixed path read back in onActivityResult for IMAGE_CREATED; that file's path becomes the
         * draft's imagePath.
         */
        val sourceFile: File
            get() = File(G.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "post_detail_source.jpg")

        fun getInstance(): WeakReference<FeedDetailFragment> {
            return instance
        }

        /**
         * positionSetting is later passed to refresh as the loadComments mode (1 loads every page
         * and scrolls to the bottom, 2 pages until positionCommentId is found); flagKeyboard and
         * flagLoadingFrame decide whether the keyboard opens and whether a loading frame covers
         * the screen until the first load ends.
         */
        fun newInstance(
            id: String,
            flagKeyboard: Boolean,
            flagLoadingFrame: Boolean,
            positionSetting: Int,
            positionCommentId: String?
        ): FeedDetailFragment {
            val fragment = FeedDetailFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putBoolean("flagKeyboard", flagKeyboard)
            bundle.putBoolean("flagLoadingFrame", flagLoadingFrame)
            bundle.putInt("positionSetting", positionSetting)
            bundle.putString("positionCommentId", positionCommentId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var postId: String? = null
    private var showKeyboard: Boolean = false
    private var showLoadingFrame: Boolean = false
    /**
     * Holds the load mode from the arguments, not a pixel or item position.
     */
    private var scrollPosition: Int = 0
    /**
     * Id of the comment that mode 2 keeps paging for and scrolls to.
     */
    private var commentIdToScroll: String? = null
    /**
     * Null until the cache or server supplies the post; sending a comment and loading comments
     * return early while it is null.
     */
    private var postData: PostData? = null
    private lateinit var adapter: FeedDetailAdapter
    /**
     * Shared pagination state for every loadComments call: the request packet, an in-flight flag
     * that prevents overlapping requests, and whether more pages remain.
     */
    var requestPack: RequestPack = RequestPack()
        private set
    /**
     * Non-null while the input edits an existing comment; sendComment clears it after every server
     * response, whatever the error code.
     */
    private var editingComment: CommentData2? = null
    /**
     * False after bindEditingComment; becomes true once the user picks, edits or removes an image,
     * which decides whether an edit re-uploads the image or flags it as kept.
     */
    private var imageDirty: Boolean = false
    private var imagePath: String? = null
    /**
     * Same role as imageDirty for audio; removeRecord and a finished recording set it.
     */
    private var audioDirty: Boolean = false
    private var audioPath: String? = null
    /**
     * Sticky-bottom flag: while true, layout changes of the input area keep the list scrolled to
     * its last item.
     */
    private var scrollingDown = false
    /**
     * Plays the audio attached to the draft, either a local recording or the URL of an edited
     * comment's clip.
     */
    private lateinit var recordPlayer: RecordPlayer
    /**
     * Drives the recording panel: record, review, re-record and delete before the clip is accepted
     * into recordPlayer.
     */
    private lateinit var recordPanel: RecordPlayer

    private val endlessScrollListener = object : EndlessScrollListener {

        private var lastLoadMillis: Long = 0
        // Called by the adapter as the list nears its end; loads the next page in mode 0, which
        // appends without auto-scrolling.
        override fun onScroll(position: Int): Boolean {
            ZLog.d(TAG, "onLoadMore : position=$position")
            val now = System.currentTimeMillis()
            // Skips the request while one is in flight, when no pages remain, or when the last one
            // started 10 ms ago or less.
            if (!requestPack.isLoading() && now - lastLoadMillis > 10 && requestPack.isHasMore()) {
                lastLoadMillis = now
                loadComments(0)
                return true
            }
            return true
        }

    }

    /**
     * Restores only the draft state (edit target, attachment paths and dirty flags); the arguments
     * are read in onViewCreated and the post is fetched again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            editingComment = savedInstanceState.getSerializable("editingCommentData") as CommentData2?
            imageDirty = savedInstanceState.getBoolean("imageDirtyFlag")
            imagePath = savedInstanceState.getString("imagePath", null)
            audioDirty = savedInstanceState.getBoolean("audioDirtyFlag")
            audioPath = savedInstanceState.getString("audioPath", null)
        }
        instance = WeakReference(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ZLog.d(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_feed_detail, container, false)
    }

    /**
     * Releases any RecordPlayer still playing so audio does not outlive the screen.
     */
    override fun onDestroy() {
        instance.clear()
        RecordPlayer.releaseCurrent()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both players are attached to the same root view and use mode 1; each completion callback
        // refreshes both views so their play state is redrawn.
        recordPlayer = RecordPlayer(requireView().findViewById(R.id.uiMain))
        recordPlayer.setMode(1)
        recordPlayer.setCompletionListener { refreshRecordPlayers() }
        recordPanel = RecordPlayer(requireView().findViewById(R.id.uiMain))
        recordPanel.setMode(1)
        recordPanel.setCompletionListener { refreshRecordPlayers() }
        
        GlobalImage.calculateFixedPostCommentImageWidth(
            this.activity,
            requireView().findViewById<View>(R.id.uiFakePostView).findViewById(R.id.view_feed_image_main),
            requireView().findViewById<View>(R.id.uiFakeCommentView).findViewById(R.id.uiCommentImage)
        )
        requireView().findViewById<ImageView>(R.id.uiBalloonNormalIcon)
            .setImageResource(UIUtils.getRandomBalloonDrawable())
        requireView().findViewById<TextView>(R.id.uiBalloonNormalGuideText).setText(R.string.deleted_post_alert)
        requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.GONE
        val args = this.arguments
        if (args != null) {
            postId = args.getString("id")
            showKeyboard = args.getBoolean("flagKeyboard")
            showLoadingFrame = args.getBoolean("flagLoadingFrame")
            scrollPosition = args.getInt("positionSetting")
            commentIdToScroll = args.getString("positionCommentId")
        }
        // Without a post id the list, adapter and post fetch are not set up; only the input and
        // attachment controls are wired.
        if (postId != null) {
            if (showLoadingFrame) {
                GlobalHelper.showLoading(requireView().findViewById<LinearLayout>(R.id.uiLoadingFrame))
            }
            val activity = this.activity as AppCompatActivity
            // Invoked by the adapter for a comment; unless the post is marked removed (flag 4), it
            // inserts a tag built from the comment's uid and name into the input.
            val commentEventListener = { comment: CommentData2 ->
                    val postData = getPost()
                    if (postData != null && !Utils.hasFlags(postData.flags, 4L)) {
                        requireView().findViewById<TagEditText>(R.id.uiInput)
                            .insertTag(comment.uid!!, comment.name!!)
                    }
                }
            // postData may still be null here on a fresh fragment; updateAdapterPost below
            // supplies it once the cache or server has it.
            adapter = FeedDetailAdapter(
                activity,
                this,
                postData,
                ArrayList(),
                commentEventListener
            )
            adapter.setEndlessScrollListener(endlessScrollListener)
            // Starts from an empty list so the post item inserted by updateAdapterPost sits at
            // index 0.
            adapter.mDatas.clear()
            requireView().findViewById<RecyclerView>(R.id.uiList).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.uiList)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Negative dy means the user is moving toward older content, which drops
                        // the sticky-bottom flag; moving down re-enables it only once the bottom
                        // is reached.
                        if (dy < 0) {
                            setScrollingDown(false)
                        } else if (dy > 0) {
                            if (isAtBottom()) {
                                setScrollingDown(true)
                            }
                        }
                    }
                })
            // The input holder changes size when attachments or the keyboard appear; if the list
            // was pinned to the bottom it is scrolled again so the last item stays visible.
            requireView().findViewById<LinearLayout>(R.id.uiHolderInput)
                .addOnLayoutChangeListener(View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    if (isScrollingDown()) {
                        scrollListToBottom()
                    } else if (isAtBottom()) {
                        setScrollingDown(true)
                    }
                })
            val pid = this.postId!!
            // The cached copy is shown at once, before the server answer.
            postData = G.cacheManager.postCache.get(pid)
            updateAdapterPost(postData)
            // Error 0 merges the fresh post into the cache; 404 sets flag 4 on the current copy so
            // applyPostState shows the deleted-post view; any other code changes nothing and
            // leaves the loading frame up.
            Nexus.getPost(
                IdTicketOtherIdPacket(G.userId, G.ticket, pid),
                OnResultListener<PostResponse> { result ->
                        when (result.error) {
                            0 -> {
                                setPost(G.cacheManager.mergePost(result.post))
                                applyPostState()
                            }
                            404 -> {
                                getPost()?.let { it.flags = it.flags or 4L }
                                setPost(G.cacheManager.mergePost(getPost()))
                                applyPostState()
                            }
                            else -> {
                            }
                        }
                },
                OnResultListener<Throwable> {
                    // On a network failure only the loading frame is hidden; the cached post, if
                    // any, stays as it is.
                    if (showLoadingFrame) {
                        hideLoadingFrame()
                    }
                })
        }
        requireView().findViewById<TagEditText>(R.id.uiInput).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    updateSendButton()
                }
                override fun afterTextChanged(editable: Editable?) {}
            })

        // Caps the input at 1000 characters.
        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(1000)
        requireView().findViewById<EditText>(R.id.uiInput).filters = filterArray
        // After a restore, the attachment previews reappear only when a saved path exists.
        requireView().findViewById<FrameLayout>(R.id.uiHolderImage).visibility =
            if (imagePath.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility =
            if (audioPath.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.uiRecordPanelMain).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.uiAlpha).visibility = View.GONE
        refreshRecordPlayers()
        updateSendButton()
        requireView().findViewById<TextView>(R.id.uiRecordCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.uiRecordDone).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.uiHolderRecordRemove).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.uiHolderRecordRecording).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.uiHolderRecordRerecording).setOnClickListener(this)
        requireView().findViewById<View>(R.id.uiGallery).setOnClickListener(this)
        requireView().findViewById<View>(R.id.uiCamera).setOnClickListener(this)
        requireView().findViewById<View>(R.id.uiRecord).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.uiImageRemoveTouch).setOnClickListener(this)
        requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleRecordPlayback()
                }
            })
        requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).setRemoveOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    removeRecord()
                }
            })
        requireView().findViewById<FrameLayout>(R.id.uiHolderInputOptionTouch).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.uiSendCommentTouch).setOnClickListener(this)
    }

    /**
     * Handlers that return early skip the trailing updateSendButton; the record-done, image-remove
     * and send branches fall through to it.
     */
    override fun onClick(v: View) {
        if (v === requireView().findViewById<View>(R.id.uiRecordCancel)) {
            onRecordCancel()
            return
        } else if (v === requireView().findViewById<View>(R.id.uiRecordDone)) {
            // Done is ignored until the panel holds a finished recording.
            if (!recordPanel.recorded) {
                return
            }
            // Closes the panel first; for recordings of 10 seconds or more this only shows a
            // confirmation, and the panel is hidden when the user agrees.
            onRecordCancel()
            if (recordPanel.durationMs <= 0) {
                requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility = View.GONE
                return
            } else {
                recordPlayer.durationMs = recordPanel.durationMs
                refreshRecordPlayers()
                requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility = View.VISIBLE
                // Copies the panel's recording to the accepted-file name; audioPath then points at
                // that copy and audioDirty makes an edit upload it.
                recordPanel.saveRecording()
                audioPath = RecordPlayer.buildFilePath(requireContext(), RecordPlayer.recordedFileName)
                audioDirty = true
            }
        } else if (v === requireView().findViewById<View>(R.id.uiHolderRecordRemove)) {
            // Delete is ignored while the panel is playing or recording.
            if (recordPanel.playing || recordPanel.recording) {
                return
            }
            // Clips of 10000 ms or more need confirmation; the confirmed path also zeroes position
            // and duration, while the short path only clears the recorded flag.
            if (recordPanel.durationMs >= 10000) {
                TwoButtonDialog.showMessageResDialog(
                    requireContext(),
                    R.string.audio_recording_confirm_delete,
                    {
                        recordPanel.recorded = false
                        recordPanel.positionMs = 0
                        recordPanel.durationMs = 0
                        refreshRecordPlayers()
                    })
            } else {
                recordPanel.recorded = false
                refreshRecordPlayers()
            }
        } else if (v === requireView().findViewById<View>(R.id.uiHolderRecordRecording)) {
            // Button states: a finished recording toggles between pause and playback of the
            // recording file, an active recording stops once it has run at least 1000 ms, and an
            // idle panel starts a new recording.
            if (recordPanel.recorded) {
                if (recordPanel.playing) {
                    recordPanel.pausePlayback()
                    refreshRecordPlayers()
                    return
                }
                if (recordPanel.recording) {
                    if (recordPanel.positionMs >= 1000) {
                        recordPanel.stopRecording()
                        refreshRecordPlayers()
                        return
                    }
                } else {
                    recordPanel.filePath =
                        RecordPlayer.buildFilePath(
                            requireContext(),
                            RecordPlayer.recordingFileName
                        )
                    recordPanel.playFile()
                    refreshRecordPlayers()
                    return
                }
            } else if (recordPanel.recording) {
                if (recordPanel.positionMs >= 1000) {
                    recordPanel.stopRecording()
                    refreshRecordPlayers()
                    return
                }
            } else {
                recordPanel.filePath =
                    RecordPlayer.buildFilePath(
                        requireContext(),
                        RecordPlayer.recordingFileName
                    )
                recordPanel.startRecording()
                refreshRecordPlayers()
                return
            }
            // Reached only when stopping a recording shorter than 1000 ms; the {s} placeholder in
            // the message is filled with 1.
            Toast.makeText(
                G.context,
                G.context.getString(R.string.audio_recording_alert_min_seconds)
                    .replace("{s}", 1.toString()),
                Toast.LENGTH_SHORT
            ).show()
            return
        } else if (v === requireView().findViewById<View>(R.id.uiHolderRecordRerecording)) {
            // Re-recording is ignored during playback and, for clips of 10 seconds or more, needs
            // confirmation before the old clip is overwritten.
            if (recordPanel.playing) return
            if (recordPanel.durationMs >= 10000) {
                TwoButtonDialog.showMessageResDialog(
                    requireContext(),
                    R.string.audio_recording_confirm_delete,
                    {
                        recordPanel.startRecording()
                        refreshRecordPlayers()
                    })
            } else {
                recordPanel.startRecording()
                refreshRecordPlayers()
            }
            return
        } else if (v === requireView().findViewById<View>(R.id.uiGallery)) {
            // When checkPermission returns false, the result arrives in onRequestPermissionsResult
            // under the same request code, which then opens the picker.
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    RequestPermission.READ_EXTERNAL_STORAGE.value,
                    G.context.getString(R.string.request_storage_permission),
                    G.context.getString(R.string.request_permission_confirm)
                )
            ) {
                GlobalHelper.pickImage(this.activity)
            }
            return
        } else if (v === requireView().findViewById<View>(R.id.uiCamera)) {
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA,
                    RequestPermission.CAMERA.value,
                    G.context.getString(R.string.request_camera_permission),
                    G.context.getString(R.string.request_permission_confirm)
                )
            ) {
                GlobalHelper.launchCameraCapture(requireActivity(), originSourceFile)
            }
            return
        } else if (v === requireView().findViewById<View>(R.id.uiRecord)) {
            // Opens the panel only when record permission is already held; otherwise
            // onRequestPermissionsResult opens it for the RECORD_AUDIO code.
            if (RecordPlayer.requestRecordPermission(requireActivity())) {
                startRecording()
            }
            return
        } else if (v === requireView().findViewById<ImageView>(R.id.uiImageRemoveTouch)) {
            // Marking the image dirty with a null path makes an edit send neither bytes nor the
            // keep flag, so the image is dropped.
            imageDirty = true
            imagePath = null
            requireView().findViewById<FrameLayout>(R.id.uiHolderImage).visibility = View.GONE
        } else if (v === requireView().findViewById<FrameLayout>(R.id.uiHolderInputOptionTouch)) {
            // Toggles the attachment option row.
            requireView().findViewById<ConstraintLayout>(R.id.uiHolderOption).visibility =
                if (requireView().findViewById<ConstraintLayout>(R.id.uiHolderOption).visibility != View.VISIBLE) View.VISIBLE else View.GONE
            return
        } else if (v === requireView().findViewById<FrameLayout>(R.id.uiSendCommentTouch)) {
            // Sending is blocked without a post, on a removed post (flag 4) and for guests.
            val post = this.postData ?: return
            if (Utils.hasFlags(post.flags, 4L)) {
                return
            }
            if (G.isGuest()) {
                val message = Toast.makeText(
                    G.context,
                    R.string.alert_guest_sns_interaction,
                    Toast.LENGTH_LONG
                )
                message.show()
                return
            }

            val contents = requireView().findViewById<AppCompatEditText>(R.id.uiInput).text.toString()
            // Needs at least one of text, image or audio; the send icon's look is not checked
            // here.
            if (this.imagePath.isNullOrEmpty() && this.audioPath.isNullOrEmpty() && contents.isEmpty()) {
                val message = Toast.makeText(
                    G.context,
                    R.string.error_contents_are_exist,
                    Toast.LENGTH_SHORT
                )
                message.show()
                return
            }

            // commentId null means a new comment; a set commentId makes the server treat the
            // packet as an edit.
            val packet = CommentPacket2()
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.postId = post.id
            packet.contents = requireView().findViewById<TagEditText>(R.id.uiInput).tagObjects
            packet.commentId = if (this.editingComment == null) null else this.editingComment!!.id
            var imageBytes: ByteArray? = null
            // For an edit whose image is unchanged, flag 1 is set and imagePath is nulled, so the
            // code below takes the path with no bitmap and no bytes; a new comment or a changed
            // image uploads the file bytes.
            if (!this.imagePath.isNullOrEmpty()) {
                if (this.editingComment == null) {
                    imageBytes = Helper.readBytesFromPath(this.imagePath)
                } else if (!this.imageDirty) {
                    // edited comment keeps its image: flag it instead of uploading
                    packet.flags = packet.flags or 1
                    this.imagePath = null
                } else {
                    imageBytes = Helper.readBytesFromPath(this.imagePath)
                }
            }
            // Audio follows the same rule with flag 2.
            var audioBytes: ByteArray? = null
            if (!this.audioPath.isNullOrEmpty()) {
                if (this.editingComment == null) {
                    audioBytes = Helper.readBytesFromPath(this.audioPath)
                } else if (!this.audioDirty) {
                    // edited comment keeps its audio: flag it instead of uploading
                    packet.flags = packet.flags or 2
                    this.audioPath = null
                } else {
                    audioBytes = Helper.readBytesFromPath(this.audioPath)
                }
            }
            // The indicator is dismissed in sendComment's response or error listener, or in
            // onLoadFailed.
            val loading = CommonIndicator.show(requireActivity(), false)
            if (!this.imagePath.isNullOrEmpty()) {
                val fileToUpload = File(this.imagePath!!)
                if (fileToUpload.exists()) {
                    // A bitmap of at most 256 by 256, scaled to fit inside, is decoded only for
                    // annotation; the full file bytes are uploaded separately.
                    val requestOptions = RequestOptions().downsample(DownsampleStrategy.CENTER_INSIDE).override(256, 256)
                    val request = Glide.with(G.context).asBitmap().apply(requestOptions).load(fileToUpload)
                    request.into(object : GlideStrongTarget() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            loading.dismiss()
                            release()
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // release is called on success and failure alike; a recycled bitmap
                            // sends nothing.
                            if (resource != null && !resource.isRecycled) {
                                sendComment(loading, packet, resource, imageBytes, audioBytes)
                            }
                            release()
                        }
                    })
                }
            } else {
                // No image path here means imageBytes can only be null, so nulls are passed for
                // both image arguments.
                sendComment(loading, packet, null, null, audioBytes)
            }

            // The draft is cleared as soon as the send starts, not when the server answers; the
            // packet, byte arrays and file captured above keep the in-flight request intact, and
            // editingComment stays set until the response.
            imagePath = null
            audioPath = null
            recordPlayer.reset()
            refreshRecordPlayers()
            requireView().findViewById<TagEditText>(R.id.uiInput).setText("")
            requireView().findViewById<ConstraintLayout>(R.id.uiHolderOption).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.uiHolderImage).visibility = View.GONE
            requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility = View.GONE
        } else {
            return
        }
        updateSendButton()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Stays false unless the code is one of the three handled ones and Utils.isAllZero accepts
        // the results (PERMISSION_GRANTED is 0); unrelated codes return before the denial toast.
        var allGranted = false
        if (requestCode == RequestPermission.READ_EXTERNAL_STORAGE.value) {
            // Each granted permission resumes the action that asked for it: gallery picker, camera
            // capture or the recording panel.
            if (Utils.isAllZero(grantResults)) {
                allGranted = true
                GlobalHelper.pickImage(activity)
            }
        } else if (requestCode == RequestPermission.CAMERA.value) {
            if (Utils.isAllZero(grantResults)) {
                allGranted = true
                GlobalHelper.launchCameraCapture(requireActivity(), originSourceFile)
            }
        } else if (requestCode == RequestPermission.RECORD_AUDIO.value) {
            if (Utils.isAllZero(grantResults)) {
                allGranted = true
                startRecording()
            }
        } else {
            return
        }

        if (!allGranted) {
            Toast.makeText(
                G.context,
                R.string.required_permission_denied,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Uses the same keys that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("editingCommentData", editingComment)
        outState.putBoolean("imageDirtyFlag", imageDirty)
        outState.putString("imagePath", imagePath)
        outState.putBoolean("audioDirtyFlag", audioDirty)
        outState.putString("audioPath", audioPath)
    }

    /**
     * Annotates the image when a bitmap is given, then posts the comment; a new comment triggers a
     * reload and is appended to the cached post, while an edit replaces the matching entry in both
     * the adapter and the cached post.
     */
    private fun sendComment(
        loading: CommonIndicator,
        packet: CommentPacket2,
        imageBitmap: Bitmap?,
        imageBytes: ByteArray?,
        audioBytes: ByteArray?
    ) {
        val post = this.postData ?: return
        var imageAnnotation: String? = null
        // The 256-pixel bitmap is compressed to JPEG at quality 75 and given to
        // CloudVisionImageAnnotator; its string result travels with the upload as imageAnnotation.
        if (imageBitmap != null) {
            val imageBytesStream = ByteArrayOutputStream()
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 75, imageBytesStream)
            imageAnnotation = CloudVisionImageAnnotator
                .annotate(G.context, imageBytesStream.toByteArray())
        }

        Nexus.comment(
            this.requireActivity(),
            packet, imageBytes, imageAnnotation, audioBytes,
            OnResultListener<CommentResponse> { response ->
                loading.dismiss()
                when (response.error) {
                    0 -> {
                        val comment = response.comment
                        // Edit versus new is decided by editingComment, which has not been cleared
                        // yet.
                        if (this.editingComment == null) {
                            // Forces hasMore so mode 1 pages on from the current packet start,
                            // pulling in the new comment and scrolling to the bottom; the request
                            // is skipped if another load is still running.
                            requestPack.setHasMore(true)
                            loadComments(1)
                            if (comment != null) {
                                // Appends to the cached post's comments array and renotifies the
                                // cache for this post id.
                                post.comments = ArrayUtils.add(post.comments, comment)
                                G.cacheManager.postCache.renotify(post.id)
                            }
                        } else if (comment != null) {
                            // updateComment replaces the row in the adapter; the cached array gets
                            // the adapter's copy, or the response comment if no row matched, at
                            // the first entry with the same id.
                            val list = post.comments!!
                            val updated = updateComment(comment) ?: comment
                            val index = list.indexOfFirst { it?.id == comment.id }
                            if (index >= 0) {
                                list[index] = updated
                            }
                            G.cacheManager.postCache.renotify(post.id)
                        }
                    }
                    // Error 20 reports an inappropriate image and error 2 a deleted post; any
                    // other non-zero code shows nothing here.
                    20 -> {
                        val message = Toast.makeText(
                            G.context,
                            R.string.alert_inappropriate_image,
                            Toast.LENGTH_SHORT
                        )
                        message.show()
                    }
                    2 -> {
                        val message = Toast.makeText(
                            G.context,
                            R.string.deleted_post_comment_alert,
                            Toast.LENGTH_SHORT
                        )
                        message.show()
                    }
                }
                this.editingComment = null
            },
            G.createErrorListener(this.activity, loading)
        )
    }

    /**
     * Mode 0, from the endless scroll listener, appends one page and then runs the delayed bottom
     * check in applyFetchedComments.
     */
    fun loadComments(mode: Int) {
        // mode == 1 : load from start to last
        // mode == 2 : load to comment position
        val post = this.postData ?: return
        // No request for a removed post, while one is in flight, or after the last page.
        if (Utils.hasFlags(post.flags, 4L) || requestPack.isLoading() || !requestPack.isHasMore()) {
            return
        }

        // The same packet object is reused, so the start advanced below is the offset of the next
        // request.
        requestPack.setLoading(true)
        NexusAddress.getComments(
            requestPack.getPacket(),
            OnResultListener<GetCommentsResponse2> { response ->
                requestPack.setLoading(false)
                when (response.error) {
                    0 -> {
                        val len = response.len
                        if (post.numComments != len) {
                            post.numComments = len
                            G.cacheManager.postCache.renotify(post.id)
                        }
                        // Read before start is advanced, so it tells whether this response was the
                        // first page.
                        val start0 = requestPack.getPacket().start == 0
                        val packet = requestPack.getPacket()
                        // Example: count 20 and len 45 move start to 20, 40, then min(60, 45) =
                        // 45, where hasMore becomes false.
                        packet.start = Math.min(packet.start + packet.count, len)
                        requestPack.setHasMore(packet.start < len)
                        val did = response.comments
                        // The first page is added in bulk and announced with
                        // notifyDataSetChanged; later pages announce each
                        // inserted row here.
                        if (start0) {
                            adapter.mDatas.addAll(did)
                            adapter.notifyDataSetChanged()
                        } else {
                            for (data2 in did) {
                                adapter.mDatas.add(data2)
                                adapter.notifyItemInserted(adapter.itemCount - 1)
                            }
                        }
                        // Mode 1 recurses page by page; only the final page reaches
                        // applyFetchedComments, with start0 describing that page.
                        if (mode == 1) {
                            if (requestPack.isHasMore()) {
                                loadComments(1)
                                return@OnResultListener
                            }
                        } else if (mode == 2) {
                            // Only the page just received is searched; if the comment is not there
                            // and more pages exist, the next page is requested.
                            val cid = commentIdToScroll
                            val comment = if (cid == null) null else did.firstOrNull { it.id == cid }
                            if (cid != null && comment == null && requestPack.isHasMore()) {
                                loadComments(2)
                                return@OnResultListener
                            }
                            // The scroll position is looked up in the whole adapter list, which
                            // also holds the post item at index 0.
                            val position = if (comment == null) -1 else adapter.mDatas.indexOfFirst { it is CommentData2 && it.id == cid }
                            if (position != -1) {
                                requireView().findViewById<RecyclerView>(R.id.uiList).scrollToPosition(position)
                            }
                        }
                        applyFetchedComments(mode, start0)
                    }
                    // A 404 stops paging and still finishes the load so the loading frame is
                    // dismissed.
                    404 -> {
                        requestPack.setHasMore(false)
                        applyFetchedComments(mode, true)
                    }
                }
            },
            OnResultListener<Throwable> { requestPack.setLoading(false); if (showLoadingFrame) { hideLoadingFrame() } })
    }

    /**
     * Completes a load: notifies the adapter if asked, scrolls for mode 1, and either hides the
     * loading frame or opens the keyboard.
     */
    private fun applyFetchedComments(mode: Int, notify: Boolean) {
        if (notify) {
            adapter.notifyDataSetChanged()
        }
        // Other modes wait 200 ms for the list to lay out, then switch on sticky-bottom only if
        // the list already ends on screen; the check is skipped once the fragment is destroyed or
        // detached.
        if (mode == 1) {
            scrollListToBottom()
        } else {
            Utils.runOnUiThreadDelayed(object : Runnable {
                override fun run() {
                    if (Utils.isDestroyedOrDetached(this@FeedDetailFragment)) {
                        return
                    }
                    if (isAtBottom()) {
                        setScrollingDown(true)
                    }
                }
            }, 200)
        }
        // With a loading frame, the keyboard request happens in the hide callback instead.
        if (showLoadingFrame) {
            hideLoadingFrame()
        } else {
            requestKeyboard()
        }
    }

    /**
     * Loads a comment into the draft for editing; both dirty flags start false so unchanged media
     * are sent as keep flags rather than re-uploaded.
     */
    fun bindEditingComment(commentData: CommentData2) {
        this.editingComment = commentData

        RecordPlayer.releaseCurrent()
        imageDirty = false
        audioDirty = false
        // img and audio are JSON strings; the parsed image and audio values are used as the
        // preview source and playback URL.
        val chatImage = GlobalHelper.parseJson(commentData.img, ChatImage::class.java)
        if (chatImage != null && !chatImage.img.isNullOrEmpty()) {
            imagePath = chatImage.img
            Glide.with(G.context)
                .load(imagePath)
                .into(requireView().findViewById<RoundedImageView>(R.id.uiImage))
            requireView().findViewById<FrameLayout>(R.id.uiHolderImage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.uiHolderImage).visibility = View.GONE
        }

        val chatAudio = GlobalHelper.parseJson(commentData.audio, ChatAudio::class.java)
        if (chatAudio != null && !chatAudio.audio.isNullOrEmpty()) {
            audioPath = chatAudio.audio
            // The l field is multiplied by 1000 for durationMs, so for example 7 becomes 7000 ms.
            recordPlayer.durationMs = chatAudio.l * 1000
            recordPlayer.removable = true
            recordPlayer.setMode(1)
            recordPlayer.setCompletionListener { refreshRecordPlayers() }
            refreshRecordPlayers()
            requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility = View.VISIBLE

        } else {
            requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility = View.GONE
        }

        val input = requireView().findViewById<TagEditText>(R.id.uiInput)
        // Rebuilds the tagged text from the comment's contents.
        input.setTagTextsFrom(commentData.contents)
    }

    /**
     * Removes the first adapter row whose comment id matches and announces just that row; does
     * nothing if none matches.
     */
    fun removeComment(commentData: CommentData2) {
        val commentId = commentData.id
        var position = -1
        for (i in 0 until adapter.mDatas.size) {
            val detailItem = adapter.mDatas[i]
            if (detailItem is CommentData2 && detailItem.id == commentId) {
                position = i
                break
            }
        }
        if (position >= 0) {
            adapter.mDatas.removeAt(position)
            adapter.notifyItemRemoved(position)
        }
    }

    /**
     * Replaces the first row with the same id and returns the comment now in the list with that
     * id, or null when no row matched.
     */
    fun updateComment(commentData: CommentData2): CommentData2? {
        val commentId = commentData.id
        for (i in 0 until adapter.mDatas.size) {
            val detailItem = adapter.mDatas[i]
            if (detailItem is CommentData2 && detailItem.id == commentId) {
                adapter.mDatas[i] = commentData
                adapter.notifyItemChanged(i)
                break
            }
        }

        return adapter.mDatas.asSequence().filterIsInstance<CommentData2>().firstOrNull { it.id == commentId }
    }

    /**
     * Keeps the post item at index 0: adds it to an empty list, overwrites index 0 when the last
     * item is a PostData, and otherwise inserts it in front.
     */
    private fun updateAdapterPost(data: PostData?) {
        if (data == null) return
        adapter.setPostData(data)
        if (adapter.mDatas.isEmpty()) {
            adapter.mDatas.add(data)
        } else if (adapter.mDatas.last() is PostData) {
            adapter.mDatas[0] = data
        } else {
            adapter.mDatas.add(0, data)
        }
    }

    /**
     * Shows the empty container for a missing or removed post; otherwise points the comment packet
     * at this post and starts a fresh load in the mode from the arguments.
     */
    private fun applyPostState() {
        val data = postData
        // flag 4 marks a removed post
        if (data == null || Utils.hasFlags(data.flags, 4L)) {
            requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.VISIBLE
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = View.GONE
        // Set before refresh, whose reset keeps postId and only rewrites the user fields, count,
        // start and hasMore.
        requestPack.getPacket().postId = data.id
        updateAdapterPost(data)
        refresh(scrollPosition)
    }

    /**
     * View.canScrollVertically treats direction 0 like a positive one, so this is true when the
     * list cannot scroll further down.
     */
    private fun isAtBottom(): Boolean {
        return !requireView().findViewById<RecyclerView>(R.id.uiList).canScrollVertically(0)
    }

    /**
     * Also turns on sticky-bottom so later input-area layout changes keep the list at the end.
     */
    private fun scrollListToBottom() {
        requireView().findViewById<RecyclerView>(R.id.uiList).scrollToPosition(adapter.lastPosition())
        scrollingDown = true
    }

    /**
     * Only changes the send icon and its tint; onClick checks for content again when send is
     * tapped.
     */
    private fun updateSendButton() {
        if (!imagePath.isNullOrEmpty() || !audioPath.isNullOrEmpty() || !requireView().findViewById<AppCompatEditText>(R.id.uiInput).text.toString()
                .isEmpty()
        ) {
            requireView().findViewById<ImageView>(R.id.uiSendComment).run {
                setImageResource(R.drawable.send)
                setColorFilter(
                    ContextCompat.getColor(G.context, R.color.color_main),
                    PorterDuff.Mode.SRC_IN
                )
            }
        } else {
            requireView().findViewById<ImageView>(R.id.uiSendComment).run {
                setImageResource(R.drawable.send_disable)
                setColorFilter(
                    ContextCompat.getColor(G.context, R.color.disable),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    private fun toggleRecordPlayback() {
        // An unchanged clip from an edited comment plays by URL from audioPath; a new recording
        // plays from the local file; any other playing RecordPlayer is stopped first.
        if (!audioPath.isNullOrEmpty() && !audioDirty) {
            if (!recordPlayer.playing) {
                val path = audioPath ?: return
                RecordPlayer.stopOtherPlayer(recordPlayer)
                recordPlayer.playUrl(path)
            } else {
                recordPlayer.pausePlayback()
            }
        } else if (!recordPlayer.playing) {
            RecordPlayer.stopOtherPlayer(recordPlayer)
            recordPlayer.playFile()
        } else {
            recordPlayer.pausePlayback()
        }
        refreshRecordPlayers()
    }

    /**
     * Setting audioDirty with a null path makes an edit send neither audio bytes nor flag 2, so
     * the clip is removed.
     */
    private fun removeRecord() {
        audioDirty = true
        audioPath = null
        requireView().findViewById<RecordPlayerView>(R.id.fragment_post_detail_view_record_player).visibility = View.GONE
        recordPlayer.reset()
        refreshRecordPlayers()
        updateSendButton()
    }

    /**
     * Saves the picked or captured bitmap to originSourceFile, recycles it, then opens the image
     * editor; the edited result returns under IMAGE_CREATED.
     */
    private fun onImageSelected(imageBitmap: Bitmap?) {
        if (imageBitmap != null) {
            GlobalHelper.saveBitmapAsJpeg(imageBitmap, originSourceFile)
            imageBitmap.recycle()
            val mode = ImageModeType.POST_DETAIL.value
            val barTitle = requireView().findViewById<Bartender>(R.id.uiBar)
                .findViewById<TextView>(R.id.uiTitle).text.toString()
            // The edit activity gets the POST_DETAIL mode and the title currently shown in the top
            // bar.
            startActivityForResult(
                ImageFreeSizeEditActivity.createIntent(this.activity, mode, barTitle),
                IMAGE_CREATED
            )
        }
    }

    fun isScrollingDown(): Boolean {
        return scrollingDown
    }

    fun setScrollingDown(scrollingDown: Boolean) {
        this.scrollingDown = scrollingDown
    }

    /**
     * Results other than RESULT_OK are ignored; an unhandled OK request code reaches
     * onImageSelected with null, which does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            var imageBitmap: Bitmap? = null
            when (requestCode) {
                // The editor's output is read from sourceFile; imageDirty is set even when the
                // file is missing.
                IMAGE_CREATED -> {
                    showImagePreview(sourceFile)
                    if (sourceFile.exists()) {
                        imagePath = sourceFile.path
                        updateSendButton()
                    }
                    imageDirty = true
                    return
                }
                // Picked and captured images are decoded here, then go through onImageSelected and
                // the editor.
                GALLERY_PICK -> {
                    if (data == null) return
                    imageBitmap =
                        GlobalImage.decodeBitmapFromUri(requireContext(), data.data!!)
                }
                CAMERA_CAPTURE -> imageBitmap =
                    GlobalImage.decodeBitmapFromFile(originSourceFile)
            }

            onImageSelected(imageBitmap)
        }
    }

    /**
     * Caching is turned off because sourceFile keeps the same path, so a cached copy would show
     * the previous image.
     */
    private fun showImagePreview(file: File?) {
        if (file == null || !file.exists()) return
        Glide.with(G.context).applyDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .load(file)
            .into(requireView().findViewById<RoundedImageView>(R.id.uiImage))
        requireView().findViewById<FrameLayout>(R.id.uiHolderImage).visibility = View.VISIBLE
    }

    /**
     * Redraws both players' views from their current state; called after every change to either
     * player.
     */
    private fun refreshRecordPlayers() {
        recordPlayer.updateView(requireView().findViewById(R.id.fragment_post_detail_view_record_player))
        recordPanel.updateViews(requireView().findViewById<ConstraintLayout>(R.id.uiRecordPanelMain))
    }

    /**
     * Asks for confirmation before discarding an active recording or one of 10 seconds or more.
     */
    private fun onRecordCancel() {
        val needsConfirm = recordPanel.recording || recordPanel.durationMs >= 10000
        if (needsConfirm) {
            TwoButtonDialog.showMessageResDialog(
                requireContext(),
                R.string.audio_recording_confirm_stop,
                {
                    hideRecordPanel()
            })
        } else {
            hideRecordPanel()
        }
    }

    /**
     * Reverses startRecording: hides the overlay and panel, shows the sending controls again, and
     * resets the panel's state.
     */
    fun hideRecordPanel() {
        requireView().findViewById<FrameLayout>(R.id.uiAlpha).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.uiRecordPanelMain).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.uiHolderCommentSendingInterfaces).visibility = View.VISIBLE
        recordPanel.reset()
        refreshRecordPlayers()
    }

    /**
     * Hides the soft keyboard and stops any current playback before covering the screen with the
     * overlay and recording panel.
     */
    private fun startRecording() {
        val imm =
            activity?.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.uiInput).windowToken, 0)
        RecordPlayer.releaseCurrent()
        requireView().findViewById<FrameLayout>(R.id.uiAlpha).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.uiRecordPanelMain).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.uiHolderCommentSendingInterfaces).visibility = View.GONE
        refreshRecordPlayers()
    }

    fun getPost(): PostData? {
        return postData
    }

    fun setPost(post: PostData?) {
        this.postData = post
    }


    /**
     * Does nothing unless the arguments asked for the keyboard; the 200 ms delay lets the view
     * settle, and the run is skipped if the fragment is destroyed or detached by then.
     */
    private fun requestKeyboard() {
        if (showKeyboard) {
            requireView().findViewById<TagEditText>(R.id.uiInput).postDelayed(object : Runnable {
                override fun run() {
                    if (Utils.isDestroyedOrDetached(this@FeedDetailFragment)) return
                    val imm =
                        activity?.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                    requireView().findViewById<TagEditText>(R.id.uiInput).requestFocus()
                }
            }, 200)
        }
    }

    /**
     * Inner class so one instance per fragment carries the paging cursor between loadComments
     * calls.
     */
    inner class RequestPack {

        private var packet: GetCommentsPacket
        /**
         * Set just before a request and cleared in its success and failure listeners.
         */
        private var loading: Boolean = false
        private var hasMore = true

        init {
            packet = GetCommentsPacket()
        }

        fun isLoading(): Boolean {
            return loading
        }

        fun setLoading(loading: Boolean) {
            this.loading = loading
        }

        /**
         * Starts paging from offset 0 with pages of 20 and sets the user fields from G; postId is
         * left as it was.
         */
        fun reset() {
            packet.id = G.userId
            packet.ticket = G.ticket
            packet.count = 20
            packet.start = 0
            hasMore = true
        }

        fun getPacket(): GetCommentsPacket {
            return packet
        }

        fun isHasMore(): Boolean {
            return hasMore
        }

        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
        }
    }

    /**
     * The keyboard is requested only after the frame has been hidden.
     */
    private fun hideLoadingFrame() {
            Helper.hideLoadingFrame(
                requireView().findViewById<LinearLayout>(R.id.uiLoadingFrame),
                requireView().findViewById<LinearLayout>(R.id.uiMain)
            ) {
                requestKeyboard()
            }
        }

    /**
     * Resets paging before loading, so the list pages from the first comment in the mode given.
     */
    private fun refresh(scrollPosition: Int) {
        ZLog.d(TAG, "refresh")
        requestPack.reset()
        loadComments(scrollPosition)
    }

    /**
     * Opens the correction screen for this comment, passing the post id, or null when no post has
     * been loaded.
     */
    fun openCorrection(commentData: CommentData2) {
        val post = this.postData
        startActivity(
            CorrectionActivity.createIntent(
                this.activity,
                post?.id,
                true,
                commentData
            )
        )
    }
}
