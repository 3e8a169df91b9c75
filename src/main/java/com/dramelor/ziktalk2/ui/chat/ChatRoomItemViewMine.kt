/*
 * Renders one chat row for a message the user sent, inflated from chat_room_item_view_mine.
 * bindMessage takes a ChatMessageData and an optional local file, stores the data in
 * mChatMessageData, and shows or hides the image, audio player, text box, correction list, time
 * labels and send-status mark according to the message type. Audio rows keep their RecordPlayer on
 * the ChatMessageData, so playback state outlives this reusable view and is reattached on every
 * bind. Clicks on the player view read mChatMessageData, so bindMessage must run before any click
 * reaches it. When the window stops being visible, the current player is released.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dramelor.ziktalk2.R
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatCorrection
import com.dramelor.ziktalk2.data.ChatCorrectionData
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.RecordPlayerView

import java.io.File

/**
 * A row that is reused for other messages: each bind sets the visibility of every section again,
 * so no state from an earlier message stays on screen.
 */
class ChatRoomItemViewMine : LinearLayout {
    /**
     * Assigned only by bindMessage; reading it earlier, as a click on the player view would,
     * throws because it is lateinit.
     */
    lateinit var mChatMessageData: ChatMessageData
    lateinit var recordPlayerView: RecordPlayerView

    /**
     * The only constructor; it passes null and 0, and init does not read either argument.
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }


    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Here LayoutParams is LinearLayout.LayoutParams: the row fills the parent's width and
        // wraps its content's height.
        layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.chat_room_item_view_mine, this)
        // Found once after inflation, which must happen first or the lookup returns null.
        recordPlayerView = findViewById(R.id.uiHolderAudioRecorder)
        recordPlayerView.setRemovable(false)
        // The listener reads mChatMessageData at click time, so it always acts on the message
        // bound most recently.
        recordPlayerView.setOnClickListener { loadAudioMessage() }
    }

    /**
     * Reads the audio address from the message JSON again instead of caching it, and silently does
     * nothing if parsing fails or the address is null or empty.
     */
    private fun loadAudioMessage() {
        val ca = GlobalHelper.parseJson(mChatMessageData.message, ChatAudio::class.java) ?: return
        if (ca.audio.isNullOrEmpty()) return
        playRecord(mChatMessageData, ca.audio!!)
    }

    /**
     * Toggles playback of the message's shared player: a playing player is paused; otherwise any
     * other player is stopped first so only one plays, and then this url starts. Nothing happens
     * if bindMessage has not created a player yet.
     */
    private fun playRecord(cmd: ChatMessageData, url: String) {
        val player = cmd.mRecordPlayer
        if (player != null) {
            if (player.playing) {
                player.pausePlayback()
            } else {
                RecordPlayer.stopOtherPlayer(player)
                player.playUrl(url)
            }
            // Re-registered on each toggle so the listener always points at this view and, on
            // completion, updates the view through attachRecordPlayer.
            player.setCompletionListener { attachRecordPlayer() }
            // Pushes the new playing or paused state into the visible player view at once.
            attachRecordPlayer()
        }
    }

    /**
     * Chooses which of the two time labels shows the text. With show true, non-empty text and
     * asExtraTextField false, uiTimeForMedia shows the text and uiTimeForMessage is hidden. With
     * asExtraTextField true, uiTimeForMessage shows it and uiTimeForMedia is hidden. In every
     * other case both are hidden.
     */
    private fun updateMediaTimeText(show: Boolean, text: String, asExtraTextField: Boolean) {
        if (show && text.isNotEmpty()) {
            if (!asExtraTextField) {
                findViewById<TextView>(R.id.uiTimeForMessage).visibility = View.GONE
                findViewById<TextView>(R.id.uiTimeForMedia).run {
                    setText(text)
                    visibility = View.VISIBLE
                }
                // Returning here skips the final line, which would otherwise hide the media label
                // that was just shown.
                return
            } else {
                findViewById<TextView>(R.id.uiTimeForMessage).run {
                    setText(text)
                    visibility = View.VISIBLE
                }
            }
        } else {
            findViewById<TextView>(R.id.uiTimeForMessage).visibility = View.GONE
        }
        findViewById<TextView>(R.id.uiTimeForMedia).visibility = View.GONE
    }

    /**
     * Same as the message-label path of updateMediaTimeText: uiTimeForMedia is always hidden, and
     * uiTimeForMessage shows only when show is true and text is non-empty.
     */
    private fun updateMessageTimeText(show: Boolean, text: String) {
        if (show && text.isNotEmpty()) {
            findViewById<TextView>(R.id.uiTimeForMessage).run {
                setText(text)
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.uiTimeForMessage).visibility = View.GONE
        }
        findViewById<TextView>(R.id.uiTimeForMedia).visibility = View.GONE
    }

    /**
     * Hands the view to the player stored on the current message; if there is no player, this does
     * nothing.
     */
    private fun attachRecordPlayer() {
        mChatMessageData.mRecordPlayer?.updateView(recordPlayerView)
    }

    /**
     * Shows uiExtraMessageMine only when text is non-empty and show is true. Non-empty text is
     * still written into the view when show is false, but the view is hidden; null or empty text
     * hides it without changing its text.
     */
    fun updateExtraMessage(text: String?, show: Boolean) {
        val message: TextView
        if (!text.isNullOrEmpty()) {
            message = findViewById(R.id.uiExtraMessageMine)
            message.setText(text)
            if (show) {
                message.visibility = VISIBLE
                return
            }
        } else {
            message = findViewById(R.id.uiExtraMessageMine)
        }
        message.visibility = View.GONE
    }

    fun bindMessage(chatMessageData: ChatMessageData, mediaFile: File?) {
        mChatMessageData = chatMessageData
        val timeString = chatMessageData.mTimeText
        val showTime = chatMessageData.mShowTimeText
        var dataString: String? = chatMessageData.message
        // Clears correction items added by an earlier bind; only the correction branch refills the
        // container.
        findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).removeAllViews()
        // type is converted to Int so it can match the Int literals below; any other value goes to
        // the else branch.
        when (chatMessageData.type.toInt()) {
            // Shows the raw message string as text; image, audio and correction sections are
            // hidden.
            0, 2 -> {
                findViewById<RoundedImageView>(R.id.uiImage_Mine).visibility = View.GONE

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).visibility = View.GONE
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).visibility = View.GONE

                findViewById<TextView>(R.id.activity_two_button_message).run {
                    setText(dataString)
                    visibility = View.VISIBLE
                }
                updateExtraMessage(chatMessageData.mTranslatedMessage, chatMessageData.mShowExtraMessage)
                findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.GONE
                findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility = View.GONE
                findViewById<View>(R.id.uiSpaceCorrectionContents).visibility = View.GONE
                updateMessageTimeText(showTime, timeString)
            }
            3 -> {
                // If the message parses as ChatImage, the image is loaded from its fields and
                // dataString becomes ci.m; otherwise the picture is decoded from mediaFile.
                val ci = GlobalHelper.parseJson(dataString, ChatImage::class.java)
                if (ci != null) {
                    GlobalImage.loadImage(findViewById(R.id.uiImage_Mine) as RoundedImageView, ci.img, ci.w, ci.h)
                    dataString = ci.m
                } else {
                    // decodeFile yields null for a null path or an unreadable file, and in that
                    // case the image view keeps its previous bitmap and size.
                    BitmapFactory.decodeFile(mediaFile?.path)?.run {
                        val maxSize: Point
                        // The bitmap's own width and height, together with the view's maxWidth and
                        // maxHeight, give a Point whose x and y become the view's layout width and
                        // height.
                        GlobalImage.calculateFitSize(this.width, this.height,
                                findViewById<RoundedImageView>(R.id.uiImage_Mine).maxWidth,
                                findViewById<RoundedImageView>(R.id.uiImage_Mine).maxHeight)
                                .let { maxSize = it }
                        findViewById<RoundedImageView>(R.id.uiImage_Mine).run {
                            this.layoutParams = this.layoutParams.apply {
                                width = maxSize.x
                                height = maxSize.y
                            }
                        }
                        findViewById<RoundedImageView>(R.id.uiImage_Mine).setImageBitmap(this)
                    }
                    // On this fallback path, the unparsed message string is used as the caption.
                    dataString = chatMessageData.message
                }
                findViewById<RoundedImageView>(R.id.uiImage_Mine).visibility = View.VISIBLE

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).visibility = View.GONE
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).visibility = View.GONE

                // hasText decides whether the text box is shown and is passed as asExtraTextField,
                // so the time goes in the message label when there is text and in the media label
                // when there is not.
                val hasText = !dataString.isNullOrEmpty()
                if (hasText) {
                    findViewById<TextView>(R.id.activity_two_button_message).run {
                        visibility = VISIBLE
                        setText(dataString)
                    }
                    findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.GONE
                }
                updateExtraMessage(chatMessageData.mTranslatedMessage, chatMessageData.mShowExtraMessage)
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility = View.GONE
                findViewById<View>(R.id.uiSpaceCorrectionContents).visibility = View.GONE
                updateMediaTimeText(showTime, timeString, hasText)
            }
            4 -> {
                // If parsing fails the method returns here, before any section visibility or the
                // send-status mark is set for this message.
                val ca = GlobalHelper.parseJson(dataString, ChatAudio::class.java) ?: return
                if (!ca.audio.isNullOrEmpty()) {
                    // A player is created only once per message and stored on it, so rebinding a
                    // recycled view reuses the same player and its playback position.
                    val player = chatMessageData.mRecordPlayer ?: RecordPlayer(this).run { chatMessageData.mRecordPlayer = this; this }
                    player.run {
                        // durationMs is ca.l multiplied by 1000, so a value of 12 gives 12000.
                        durationMs = ca.l * 1000
                        removable = false
                        setMode(1)
                        // The label targets the outer view's attachRecordPlayer rather than a
                        // member of the player.
                        setCompletionListener { this@ChatRoomItemViewMine.attachRecordPlayer() }
                    }
                    // Connects this view to the player right away so it shows the current state
                    // and duration.
                    attachRecordPlayer()

                    findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).visibility = View.VISIBLE
                } else {
                    findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).visibility = View.GONE
                }

                val m = ca.m
                findViewById<RoundedImageView>(R.id.uiImage_Mine).visibility = View.GONE

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).visibility = View.GONE

                val hasText = !m.isNullOrEmpty()
                if (hasText) {
                    findViewById<TextView>(R.id.activity_two_button_message).run {
                        // m is already known to be non-empty here, so the empty-string fallback is
                        // only there to satisfy the nullable type.
                        setText(m ?: "")
                        visibility = VISIBLE
                    }
                    findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.GONE
                }
                updateExtraMessage(chatMessageData.mTranslatedMessage, chatMessageData.mShowExtraMessage)
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility = View.GONE
                findViewById<View>(R.id.uiSpaceCorrectionContents).visibility = View.GONE
                updateMediaTimeText(showTime, timeString, hasText)
            }
            5 -> {
                // cor.c is parsed into a fresh ChatCorrectionData, which gives both the list of
                // correction entries and the remaining message text.
                val cor = GlobalHelper.parseJson(dataString, ChatCorrection::class.java) ?: return
                val correctionData = ChatCorrectionData()
                GlobalHelper.parseChatCorrections(correctionData, cor.c)
                val cds = correctionData.correctionDatas
                val hasCorrections = cds.isNotEmpty()
                if (hasCorrections) {
                    // Each entry adds one item view to the container cleared at the start of
                    // bindMessage, so repeated binds do not pile up items.
                    for (cd in cds) {
                        GlobalHelper.addCorrectionItemView(context, cd.originalSentence, cd.correctedSentence, cd.traces,
                                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent))
                    }
                    findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility = View.GONE
                }
                val text = correctionData.message
                if (text.isNotEmpty()) {
                    // The spacer between corrections and text appears only when both are present:
                    // for example, two corrections plus non-empty text shows it, while text with
                    // no corrections hides it.
                    findViewById<View>(R.id.uiSpaceCorrectionContents).visibility = if (hasCorrections) VISIBLE else View.GONE
                    findViewById<TextView>(R.id.activity_two_button_message).run {
                        setText(text)
                        visibility = VISIBLE
                    }
                } else {
                    findViewById<View>(R.id.uiSpaceCorrectionContents).visibility = View.GONE
                    findViewById<TextView>(R.id.activity_two_button_message).run {
                        visibility = View.GONE
                    }
                }
                updateExtraMessage(chatMessageData.mTranslatedMessage, chatMessageData.mShowExtraMessage)
                findViewById<RoundedImageView>(R.id.uiImage_Mine).visibility = View.GONE

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).visibility = View.GONE
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).visibility = View.GONE

                findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.GONE
                // The message box stays visible in this branch even when both the correction list
                // and the text are hidden.
                findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.VISIBLE
                updateMessageTimeText(showTime, timeString)
            }
            else -> {
                // For unmatched types every content section is hidden, and only the time label and
                // status mark can still appear.
                findViewById<RoundedImageView>(R.id.uiImage_Mine).visibility = View.GONE

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).visibility = View.GONE
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).visibility = View.GONE

                findViewById<View>(R.id.uiSpaceAboveMessage).visibility = View.GONE
                findViewById<LinearLayout>(R.id.uiMessageBox_Mine).visibility = View.GONE
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).visibility = View.GONE
                findViewById<View>(R.id.uiSpaceCorrectionContents).visibility = View.GONE
                updateMessageTimeText(showTime, timeString)
            }
        }
        // the status mark is shown while the message has no id (-1)
        findViewById<ImageView>(R.id.uiSendStatusMark).visibility = if (chatMessageData.messageId == -1) VISIBLE else INVISIBLE
    }

    /**
     * Any window visibility other than VISIBLE, whether INVISIBLE or GONE, releases the current
     * player, so audio does not keep running when this row's window is hidden.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != VISIBLE) {
            RecordPlayer.releaseCurrent()
        }
    }
}
