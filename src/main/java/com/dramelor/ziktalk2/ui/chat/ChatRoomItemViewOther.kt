/*
 * Renders one chat message from another participant as a full-width row, choosing which child
 * views to show from the message's numeric type. Types 0 and 2 show plain text; types 3, 4 and 5
 * parse the message string as JSON for an image, an audio clip or a correction. Any other type
 * hides all content except the time. bindData stores the message in mChatMessageData, and the
 * audio click handler and completion listener read that field later, so bindData must run before
 * any click. Playback state lives in a RecordPlayer kept on the ChatMessageData, and this view
 * only attaches its RecordPlayerView to that player.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.github.siyamed.shapeimageview.RoundedImageView
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatCorrection
import com.dramelor.ziktalk2.data.ChatCorrectionData
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.ui.record.RecordPlayer
import com.dramelor.ziktalk2.ui.record.RecordPlayerView
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Each bind sets visibility for the image, audio, message and correction regions, so the result
 * depends only on the current message.
 */
class ChatRoomItemViewOther : LinearLayout {
    /**
     * Set only by bindData; reading it earlier, for example from a click before binding, throws
     * because it is lateinit.
     */
    lateinit var mChatMessageData: ChatMessageData
    /**
     * Assigned in init from the inflated layout; it is the same view as R.id.uiHolderAudioRecorder
     * used in bindData.
     */
    lateinit var recordPlayerView: RecordPlayerView

    /**
     * The only constructor takes no AttributeSet, so this view is created from code and init
     * always receives null and 0.
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout, which lets later findViewById calls find them.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.chat_room_item_view_other, this)

        recordPlayerView = findViewById(R.id.uiHolderAudioRecorder)
        // A click on the audio holder re-reads the bound message, so it works only after bindData
        // has set mChatMessageData.
        recordPlayerView.setRemovable(false)
        recordPlayerView.setOnClickListener { playAudioMessage() }
    }

    /**
     * Any change away from VISIBLE, including INVISIBLE as well as GONE, calls
     * RecordPlayer.releaseCurrent.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility != View.VISIBLE) {
            RecordPlayer.releaseCurrent()
        }
    }

    /**
     * Parses the bound message again as ChatAudio on each click. It returns without action when
     * parsing yields null or the audio path is null or empty.
     */
    private fun playAudioMessage() {
        val message = GlobalHelper.parseJson(mChatMessageData.message, ChatAudio::class.java) ?: return

        val playPath = message.audio
        if (!playPath.isNullOrEmpty()) {
            togglePlayRecord(mChatMessageData, playPath)
        }
    }

    /**
     * Returns at once when the message has no RecordPlayer; one is only created in bindData's
     * type-4 branch with a non-empty audio path. A playing player is paused. Otherwise
     * RecordPlayer.stopOtherPlayer is called with this player before it plays the URL. Both paths
     * then reset the completion listener and reattach the view so the holder reflects the new
     * state.
     */
    private fun togglePlayRecord(data: ChatMessageData, recordPath: String) {
        with (data.mRecordPlayer ?: return) {
            if (playing) {
                pausePlayback()
            } else {
                RecordPlayer.stopOtherPlayer(this)
                playUrl(recordPath)
            }

            setCompletionListener { attachRecordPlayer() }

            attachRecordPlayer()
        }
    }

    /**
     * For image and audio rows, the time goes under the media when there is no caption and under
     * the caption when there is one. For example, showTime true, "10:21" and no caption hides
     * uiTimeForMessage and shows "10:21" in uiTimeForMedia. When showTime is false or the text is
     * empty, both are hidden.
     */
    private fun setMediaTimeText(showTime: Boolean, timeText: String, hasMessage: Boolean) {
        if (showTime && timeText.isNotEmpty()) {
            if (!hasMessage) {
                findViewById<TextView>(R.id.uiTimeForMessage).setVisibility(GONE)
                findViewById<TextView>(R.id.uiTimeForMedia).text = timeText
                findViewById<TextView>(R.id.uiTimeForMedia).setVisibility(VISIBLE)
            } else {
                findViewById<TextView>(R.id.uiTimeForMedia).setVisibility(GONE)
                findViewById<TextView>(R.id.uiTimeForMessage).text = timeText
                findViewById<TextView>(R.id.uiTimeForMessage).setVisibility(VISIBLE)
            }
        } else {
            findViewById<TextView>(R.id.uiTimeForMessage).setVisibility(GONE)
            findViewById<TextView>(R.id.uiTimeForMedia).setVisibility(GONE)
        }
    }

    /**
     * Used by text, correction and fallback rows. The time can only appear in uiTimeForMessage,
     * and uiTimeForMedia is hidden in every case.
     */
    private fun setMessageTimeText(showTime: Boolean, timeText: String) {
        if (showTime && timeText.isNotEmpty()) {
            findViewById<TextView>(R.id.uiTimeForMessage).text = timeText
            findViewById<TextView>(R.id.uiTimeForMessage).setVisibility(VISIBLE)
        } else {
            findViewById<TextView>(R.id.uiTimeForMessage).setVisibility(GONE)
        }
        findViewById<TextView>(R.id.uiTimeForMedia).setVisibility(GONE)
    }

    /**
     * Does nothing when the message has no player. The player is held by the message data and not
     * by the view, so each bind and each completion must point it at this view again.
     */
    private fun attachRecordPlayer() {
        mChatMessageData.mRecordPlayer?.updateView(recordPlayerView)
    }

    /**
     * Empty text is always hidden. Non-empty text is shown only when showExtraMessage is true, and
     * the text is set even when it stays hidden.
     */
    fun setExtraMessage(extraMessage: String, showExtraMessage: Boolean) {
        if (extraMessage.isNotEmpty()) {
            findViewById<TextView>(R.id.uiExtraMessageOther).text = extraMessage
            findViewById<TextView>(R.id.uiExtraMessageOther).setVisibility(if (showExtraMessage) VISIBLE else GONE)
        } else {
            findViewById<TextView>(R.id.uiExtraMessageOther).setVisibility(GONE)
        }
    }


    fun bindData(data: ChatMessageData, chatRoomData: ChatRoomInfo, shouldShowProfile: Boolean) {
        this.mChatMessageData = data

        // When the profile is hidden, INVISIBLE keeps its layout space. When no profile in the
        // room matches data.userId, no load starts and the view stays visible with its current
        // image.
        if (shouldShowProfile) {
            val target = chatRoomData.profiles.find { it.id == data.userId }
            if (target != null) {
                // Glide is bound to G.context, and the placeholder drawable appears while the
                // photo loads.
                val glide = Glide.with(G.context)
                val options = RequestOptions().placeholder(R.drawable.nobody_64dp)
                glide
                    .applyDefaultRequestOptions(options)
                    .load(target.profilePhotoUrl)
                    .into(findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)
            }
            findViewById<CommonProfileImageView>(R.id.uiProfileImage).setVisibility(VISIBLE)
        } else {
            findViewById<CommonProfileImageView>(R.id.uiProfileImage).setVisibility(INVISIBLE)
        }

        val timeText = data.mTimeText
        val showTimeText = data.mShowTimeText

        val message = data.message

        // The correction button is hidden when flag bit 1 of the room is set
        findViewById<ImageView>(R.id.uiCorrection).setVisibility(if (Utils.hasFlags(chatRoomData.flag, 1L).not()) VISIBLE else GONE)
        // Cleared on every bind because the type-5 branch appends item views to this container.
        // Without the clear, items from an earlier bind would stay.
        findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).removeAllViews()

        // Types 0 and 2 share one branch. Types 3, 4 and 5 parse JSON, and each returns early on a
        // parse failure.
        when (data.type.toInt()) {
            0, 2 -> {
                findViewById<RoundedImageView>(R.id.uiImage_Other).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).setVisibility(GONE)
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).setVisibility(GONE)
                // The raw message string is shown as is; only types 3, 4 and 5 treat it as JSON.
                findViewById<TextView>(R.id.activity_two_button_message).text = message
                findViewById<TextView>(R.id.activity_two_button_message).setVisibility(VISIBLE)
                setExtraMessage(data.mTranslatedMessage, data.mShowExtraMessage)

                findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(GONE)
                findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(VISIBLE)

                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceCorrectionContents).setVisibility(GONE)
                setMessageTimeText(showTimeText, timeText)
            }
            3 -> {
                // A failed parse returns from bindData, so the views below keep the state an
                // earlier bind gave them.
                val chatImage = GlobalHelper.parseJson(message, ChatImage::class.java) ?: return

                val imageView = findViewById<RoundedImageView>(R.id.uiImage_Other)
                // The width and height from the JSON are passed to GlobalImage.loadImage together
                // with the image URL.
                GlobalImage.loadImage(imageView, chatImage.img, chatImage.w, chatImage.h)
                val m = chatImage.m
                imageView.setVisibility(VISIBLE)

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).setVisibility(GONE)
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).setVisibility(GONE)

                // A null caption and an empty caption both count as no caption, which hides the
                // message holder and its spacer.
                val hasMessage = m.isNullOrEmpty().not()
                if (hasMessage) {
                    findViewById<TextView>(R.id.activity_two_button_message).text = m
                    findViewById<TextView>(R.id.activity_two_button_message).setVisibility(VISIBLE)
                    findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(VISIBLE)
                    findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(VISIBLE)
                } else {
                    findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(GONE)
                    findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(GONE)
                }
                setExtraMessage(data.mTranslatedMessage, data.mShowExtraMessage)

                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceCorrectionContents).setVisibility(GONE)

                setMediaTimeText(showTimeText, timeText, hasMessage)
            }
            4 -> {
                val chatAudio = GlobalHelper.parseJson(message, ChatAudio::class.java) ?: return

                val recordPath = chatAudio.audio
                if (recordPath.isNullOrEmpty().not()) {

                    // The player is created once per message and kept on the data, so later binds
                    // reuse it along with its playback state.
                    if (data.mRecordPlayer == null) {
                        data.mRecordPlayer = RecordPlayer(this)
                    }
                    with(data.mRecordPlayer!!) {
                        // The length l is multiplied by 1000 into durationMs, so l = 7 gives 7000.
                        durationMs = chatAudio.l * 1000
                        removable = false
                        setMode(1)
                        // The same listener is set in togglePlayRecord. Both reattach this view
                        // when playback completes.
                        setCompletionListener { attachRecordPlayer() }
                    }
                    attachRecordPlayer()
                    findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).setVisibility(VISIBLE)
                } else {
                    // With no audio path no player is created, so a later click returns early in
                    // togglePlayRecord.
                    findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).setVisibility(GONE)
                }
                val m = chatAudio.m

                findViewById<RoundedImageView>(R.id.uiImage_Other).setVisibility(GONE)

                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).setVisibility(GONE)

                val hasMessage = m.isNullOrEmpty().not()
                if (hasMessage) {
                    findViewById<TextView>(R.id.activity_two_button_message).text = m
                    findViewById<TextView>(R.id.activity_two_button_message).setVisibility(VISIBLE)
                    findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(VISIBLE)
                    findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(VISIBLE)
                } else {
                    findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(GONE)
                    findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(GONE)
                }
                setExtraMessage(data.mTranslatedMessage, data.mShowExtraMessage)

                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceCorrectionContents).setVisibility(GONE)

                setMediaTimeText(showTimeText, timeText, hasMessage)
            }
            5 -> {
                val correction = GlobalHelper.parseJson(message, ChatCorrection::class.java) ?: return

                val container = ChatCorrectionData()
                // Fills the container's correctionDatas list and its message from correction.c.
                GlobalHelper.parseChatCorrections(container, correction.c)

                val items = container.correctionDatas
                val hasCorrection = items.isNotEmpty()
                if (hasCorrection) {
                    for (itemData in items) {
                        // Each correction appends one item view to the container that was emptied
                        // earlier in this bind.
                        GlobalHelper.addCorrectionItemView(context, itemData.originalSentence, itemData.correctedSentence, itemData.traces, findViewById(R.id.uiContainerCorrectionContent))
                    }
                }
                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).setVisibility(if (hasCorrection) VISIBLE else GONE)

                val cmm = container.message
                val hasCorrectionMessage = cmm.isEmpty().not()
                if (hasCorrectionMessage) {
                    // The spacer between the correction items and the comment appears only when
                    // both are present.
                    findViewById<View>(R.id.uiSpaceCorrectionContents).setVisibility(if (hasCorrection) VISIBLE else GONE)
                    findViewById<TextView>(R.id.activity_two_button_message).text = cmm
                    findViewById<TextView>(R.id.activity_two_button_message).setVisibility(VISIBLE)
                } else {
                    findViewById<View>(R.id.uiSpaceCorrectionContents).setVisibility(GONE)
                    findViewById<TextView>(R.id.activity_two_button_message).setVisibility(GONE)
                }
                setExtraMessage(data.mTranslatedMessage, data.mShowExtraMessage)

                findViewById<RoundedImageView>(R.id.uiImage_Other).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).setVisibility(GONE)
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).setVisibility(GONE)

                findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(GONE)
                // The message holder stays visible in this branch even when there is neither a
                // correction nor a comment.
                findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(VISIBLE)

                setMessageTimeText(showTimeText, timeText)
            }
            else -> {
                // Unknown types hide all content regions. Only the time can remain, and the extra
                // message is left as an earlier bind set it.
                findViewById<RoundedImageView>(R.id.uiImage_Other).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceAboveAudioRecorder).setVisibility(GONE)
                findViewById<RecordPlayerView>(R.id.uiHolderAudioRecorder).setVisibility(GONE)

                findViewById<View>(R.id.uiSpaceAboveMessage).setVisibility(GONE)
                findViewById<LinearLayout>(R.id.uiHolderMessage).setVisibility(GONE)

                findViewById<LinearLayout>(R.id.uiContainerCorrectionContent).setVisibility(GONE)
                findViewById<View>(R.id.uiSpaceCorrectionContents).setVisibility(GONE)

                setMessageTimeText(showTimeText, timeText)
            }
        }
    }
}
