/*
 * Shows the other party's latest chat message during a call as a bubble that appears and then
 * fades out. The layout is inflated once in the constructor. loadProfileImage must run before
 * showRecentMessage or cancelPendingHide, because it builds the fade-out animator both of them
 * end. showRecentMessage picks the visible containers by message type and posts hideRunnable 5
 * seconds later; that starts the fade, whose end listener calls hideMessage. Every call of
 * showRecentMessage first removes the pending hide and ends any running fade, so only the latest
 * message's timer stays live.
 */
package com.dramelor.ziktalk2.ui.call.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.BoundedLinearLayout
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.ChatAudio
import com.dramelor.ziktalk2.data.ChatCorrection
import com.dramelor.ziktalk2.data.ChatCorrectionData
import com.dramelor.ziktalk2.data.ChatImage
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CallRecentTalkView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    lateinit var message: ConstraintLayout
    lateinit var profileImage: CommonProfileImageView
    lateinit var contents: BoundedLinearLayout
    lateinit var image: LinearLayout
    lateinit var audio: LinearLayout
    lateinit var correction: LinearLayout
    lateinit var space: View
    lateinit var messageCall: TextView
    /**
     * Assigned only in loadProfileImage; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fadeOutAnimator: ValueAnimator

    val messageVisibility: Int
        get() = message.visibility

    /**
     * Replaced on every showRecentMessage call, so removeCallbacks only reaches the runnable
     * posted by the most recent call.
     */
    private var handler: Handler? = null
    private val hideRunnable = object : Runnable {
        override fun run() {
            // Skips the fade when Utils.isDestroyedOrDetached reports true for this view's
            // context.
            if (Utils.isDestroyedOrDetached(context)) return
            fadeOutAnimator.start()
        }
    }

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.view_call_recent_talk, this)

        message = findViewById(R.id.uiOtherRecentMessage)
        profileImage = findViewById(R.id.uiOtherRecentMessagePhoto)
        contents = findViewById(R.id.uiOtherRecentMessageContents)
        image = findViewById(R.id.uiHolderOtherRecentImage)
        audio = findViewById(R.id.uiHolderOtherRecentAudio)
        correction = findViewById(R.id.uiContainerOtherRecentMessageCorrectionContent)
        space = findViewById(R.id.uiSpaceAboveOtherRecentMessageText)
        messageCall = findViewById(R.id.uiOtherRecentMessageText_Call)
    }

    /**
     * Drops a posted hide and jumps a running fade to its end; because the end listener then runs
     * hideMessage, the bubble is left hidden.
     */
    fun cancelPendingHide() {
        handler?.removeCallbacks(hideRunnable)
        fadeOutAnimator.end()
    }

    fun hideMessage() {
        // Alpha is zeroed as well as visibility, so showRecentMessage has to restore both.
        message.alpha = 0f
        message.visibility = View.GONE
    }

    fun loadProfileImage(imageUrl: String?) {
        val manager = Glide.with(context)
        // The placeholder drawable is shown in the photo while the URL loads.
        manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
        manager.load(imageUrl)
            .into(profileImage.photo)

        // 최근 메시지 페이드아웃 애니메이션
        fadeOutAnimator = ValueAnimator().apply {
            // The message stays fully opaque for 5 s after showRecentMessage, then fades to 0 over
            // 1500 ms, so it is gone about 6.5 s after being shown.
            duration = 1500
            setFloatValues(1f, 0f)
            setEvaluator(FloatEvaluator())
            addUpdateListener {
                message.alpha = it.animatedValue as Float
            }

            // 애니메이션이 끝나면 메시지를 숨김
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    hideMessage()
                }
            })
        }
    }

    /**
     * Type codes are handled as follows: 0 and 2 are plain text; 3, 4 and 5 are JSON for image,
     * audio and correction; any other value hides every inner part.
     */
    fun showRecentMessage(message: String, type: Int) {
        // Clears correction rows from the previous message so they don't accumulate.
        correction.removeAllViews()

        // 동적으로 UI 제어
        when (type) {
            0, 2 -> { // 텍스트
                messageCall.text = message
                messageCall.visibility = View.VISIBLE
                image.visibility = View.GONE
                audio.visibility = View.GONE
                correction.visibility = View.GONE
                space.visibility = View.GONE
            }

            3 -> { // 이미지
                // If parsing fails, the method returns here, so the old content and timer stay as
                // they were and the bubble is not re-shown.
                val imageObject = GlobalHelper.parseJson(message, ChatImage::class.java) ?: return
                val caption = imageObject.m

                // With a caption, the spacer appears only when an image URL exists. For example,
                // img "a.jpg" with m "hi" shows holder, spacer and caption, while m empty shows
                // the holder alone.
                if(caption.isNullOrEmpty()) {
                    space.visibility = View.GONE
                    messageCall.visibility = View.GONE
                } else {
                    val imageUrl = imageObject.img
                    space.visibility = if(imageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                    messageCall.text = caption
                    messageCall.visibility = View.VISIBLE
                }

                image.visibility = View.VISIBLE
                audio.visibility = View.GONE
                correction.visibility = View.GONE
            }

            4 -> { // 오디오
                val audioObject = GlobalHelper.parseJson(message, ChatAudio::class.java) ?: return
                val caption = audioObject.m

                // This follows the same rule as the image case, keyed on the audio URL.
                if (caption.isNullOrEmpty()) {
                    space.visibility = View.GONE
                    messageCall.visibility = View.GONE
                } else {
                    val audioUrl = audioObject.audio
                    space.visibility = if (audioUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
                    messageCall.text = caption
                    messageCall.visibility = View.VISIBLE
                }

                image.visibility = View.GONE
                audio.visibility = View.VISIBLE
                correction.visibility = View.GONE
            }

            5 -> { // 교정
                val correctionObj = GlobalHelper.parseJson(message, ChatCorrection::class.java) ?: return
                // 원본 데이터(c)를 파싱하여 교정 목록 구성
                val correctionData = ChatCorrectionData().apply { GlobalHelper.parseChatCorrections(this, correctionObj.c) }
                val items = correctionData.correctionDatas
                val hasItems = items.isNotEmpty()

                if (hasItems) {
                    // Adds one row to the correction container for each parsed item.
                    for (item in items) {
                        GlobalHelper.addCorrectionItemView(context, item.originalSentence, item.correctedSentence, item.traces, correction)
                    }
                    correction.visibility = View.VISIBLE
                } else {
                    correction.visibility = View.GONE
                }

                val caption = correctionData.message
                if(caption.isNotEmpty()) {
                    // The spacer separates correction rows from the caption, so it appears only
                    // when both are shown.
                    space.visibility = if (hasItems) View.VISIBLE else View.GONE
                    messageCall.text = caption
                    messageCall.visibility = View.VISIBLE
                } else {
                    space.visibility = View.GONE
                    messageCall.visibility = View.GONE
                }

                image.visibility = View.GONE
                audio.visibility = View.GONE
            }

            else -> {
                image.visibility = View.GONE
                audio.visibility = View.GONE
                correction.visibility = View.GONE
                space.visibility = View.GONE
                messageCall.visibility = View.GONE
            }
        }

        handler?.removeCallbacks(hideRunnable)
        // If a fade is running, ending it fires hideMessage, which is why alpha and visibility are
        // restored only after this.
        fadeOutAnimator.end() // 실행 도중일 경우 종료

        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, normally the UI thread.
        handler = Handler()
        handler?.postDelayed(hideRunnable, 5000L)

        // Needed because a finished fade or hideMessage leaves alpha at 0 and the view GONE.
        this.message.alpha = 1f
        this.message.visibility = View.VISIBLE
    }
}
