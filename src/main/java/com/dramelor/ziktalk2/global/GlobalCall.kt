/*
 * Starts outgoing calls and manages a floating overlay that lets the user return to a call in
 * progress. A call begins in startTalking, which shows a notice, lets the user choose audio or
 * video, runs a pre-call check through Nexus and then asks NexusAddress to open a session. A
 * successful response records the peer in the online-status cache and opens CallActivity with the
 * returned session data. The overlay is one shared view held in callRecoveryView, added through
 * the WindowManager with a pulsing title mark, and taken down either by a tap on it or by calling
 * removeCallRecoveryView.
 */
package com.dramelor.ziktalk2.global

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.CallArgs
import com.dramelor.ziktalk2.data.IdCustomPacket
import com.dramelor.ziktalk2.data.ProfileINFTPData
import com.dramelor.ziktalk2.data.StartCallPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.nexus.Nexus
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.call.CallActivity
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.ChooseCallDialog
import com.dramelor.ziktalk2.ui.dialog.NoticeDialog
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.dramelor.ziktalk2.ui.reusable.SingleTapConfirm
import com.dramelor.ziktalk2.ui.shop.ShopActivity
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBar
import com.dramelor.ziktalk2.ui.view.snackbar.ZikSnackBarInnerView

@SuppressLint("StaticFieldLeak")
object GlobalCall {
    /**
     * These are resolved once, when the object is first used, so G.context must already be set by
     * then. They are the two ends of the overlay's pulsing color.
     */
    private val mainColor: Int = ContextCompat.getColor(G.context, R.color.color_main)
    private val mainSubColor: Int = ContextCompat.getColor(G.context, R.color.color_main_sub)


    /**
     * Runs only after the pre-call check passes and owns the indicator from then on. Both the
     * response callback and the failure callback dismiss it before doing anything else.
     */
    private fun sendStartCallSession(activity: Activity, data: UserProfileData, audioSelected: Boolean, topic: String?, indicator: CommonIndicator) {
        NexusAddress.startCall(StartCallPacket(G.userId, G.ticket, data.id, audioSelected, topic, GlobalHelper.learnLanguageCode), { response ->
            indicator.dismiss()
            val error: Int = response.error
            // Only codes 0, 1, 4 and 8 get past this when. Code 2 offers the shop through a
            // dialog, and any other code is shown raw in a toast; both of these end the callback.
            when (error) {
                0 -> {
                }
                1 -> {
                }
                2 -> {
                    TwoButtonDialog.showDialogWithResIdsAndListeners(G.context, null, R.string.not_enough_call_minutes, R.string.buy, R.string.cancel,
                            { activity.startActivity(ShopActivity.createIntent(activity)) }, {}
                    )
                    return@startCall
                }
                4 -> {
                }
                8 -> {
                }
                else -> {
                    Toast.makeText(G.context, "error create session $error", Toast.LENGTH_LONG).show()
                    return@startCall
                }
            }

            // Codes 1, 4 and 8 end here with a toast that names the peer in place of its {s}
            // placeholder. Code 8 uses the video-call refusal text and 1 or 4 use the
            // not-available text, so only code 0 goes on to open the call.
            if (error == 1 || error == 4 || error == 8) {

                if (error == 1) {
                    //off 되어 있다고 뜨면 바로 온라인 캐쉬를 날려버린다.
                    Nexus.getOnlinesCache(IdCustomPacket(G.userId, arrayOf<String?>(data.id!!)))
                }

                Toast.makeText(G.context, (if (error == 8)
                    G.context.getString(R.string.other_does_not_accept_video_call)
                else
                    G.context.getString(R.string.other_not_available)).replace("{s}", data.name!!), Toast.LENGTH_LONG).show()

                return@startCall
            }


            //에러 없을 경우 정상 세션 생성
            G.cacheManager.onlineStatusCache.put(data.id, 2.toByte())

            // The response may carry a chat room. When it does, the room is stored locally and its
            // id goes into the call arguments; otherwise chatRoomId stays null.
            val firstLesson = response.chat
            var chatRoomId: String? = null
            if (firstLesson != null) {
                chatRoomId = firstLesson.roomId
                GlobalDB.addOrUpdateChatRoom(firstLesson)
            }

            // Only the identity and display fields of the profile are handed to the call screen,
            // not the whole UserProfileData.
            val shortProfile = ProfileINFTPData(data.id, data.name, data.foreignName, data.type, data.profileImg)
            // The audio or video mode comes from the server response here, not from the
            // audioSelected value sent in the request.
            CallActivity.show(activity, true, CallArgs(shortProfile, "${response.apikey}", response.sessionId, response.tokSessionId, response.token, true, response.maxCallSeconds, response.isAudioCall!!, chatRoomId,
                    response.lessonId, response.lessonSessionId, response.lessonEntry, response.learnLang))


        }, { indicator.dismiss(); })
    }

    /**
     * Set as soon as the overlay is inflated and cleared when it is removed or fails to attach. It
     * serves both as the duplicate guard and as the handle that removeCallRecoveryView uses.
     */
    private var callRecoveryView: ViewGroup? = null
    /**
     * One animator is shared by every overlay shown. Its values, listener and start are set in
     * showCallRecoveryView, and it is ended on removal or on a failed attach.
     */
    private val animator: ValueAnimator = ValueAnimator()

    /**
     * Shows at most one overlay at a time. The duplicate check runs on the calling thread, but the
     * view is built and attached on the UI thread.
     */
    @SuppressLint("InflateParams")
    fun showCallRecoveryView(isAudio: Boolean, callArguments: CallArgs) {
        if (callRecoveryView != null) return
        Utils.runOnUiThread(Runnable {
            val windowManager = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val inflater = LayoutInflater.from(G.context)
            callRecoveryView = inflater.inflate(R.layout.view_call_recovery, null) as ViewGroup
            val view = callRecoveryView
            view?.let {
                // Creates a wrap-content window that uses the overlay type on API 26 and newer and
                // the toast type before that. It is not focusable, so key input keeps going to
                // whatever window lies behind it.
                val params = WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                )
                // With center gravity, x and y are offsets from the screen center, so 0,0 places
                // the overlay in the middle. Dragging changes these offsets.
                params.gravity = Gravity.CENTER
                params.x = 0
                params.y = 0

                // Every touch is offered to this detector first, so that a tap can be told apart
                // from a drag.
                val gestureDetector = GestureDetector(G.context, SingleTapConfirm())

                val uiRoot = it.findViewById<FrameLayout>(R.id.uiRoot)
                // The listener keeps the window position and the raw finger position from the last
                // ACTION_DOWN. It then moves the window by the distance the finger has travelled
                // since then.
                uiRoot.setOnTouchListener(object : View.OnTouchListener {
                    var layoutParams  = params
                    private var downRawX: Float = 0f
                    private var downRawY: Float = 0f
                    private var downLayoutX: Float = 0f
                    private var downLayoutY: Float = 0f

                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        // When the detector reports the event as handled, the call screen is
                        // reopened with the saved arguments and the overlay is taken down.
                        if (gestureDetector.onTouchEvent(event)) {
                            // single tap
                            CallActivity.show(G.context, isAudio, callArguments, true)
                            removeCallRecoveryView()
                            return true
                        }

                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                downLayoutX = layoutParams.x.toFloat()
                                downLayoutY = layoutParams.y.toFloat()
                                downRawX = event.rawX
                                downRawY = event.rawY
                            }
                            // Worked example: the finger goes down at raw (100, 300) with the
                            // window at (0, 0), then moves to (140, 250). That sets x to 40 and y
                            // to -50, measured from the center.
                            MotionEvent.ACTION_MOVE -> {
                                val offset = event.rawX - downRawX

                                val offsetY = event.rawY - downRawY


                                layoutParams.x = (downLayoutX + offset).toInt()
                                layoutParams.y = (downLayoutY + offsetY).toInt()


                                windowManager.updateViewLayout(uiRoot, layoutParams)
                            }
                        }


                        // Returning false lets the event go on to the view's own touch handling.
                        return false
                    }
                })


                // The ArgbEvaluator set below blends the two colors channel by channel rather than
                // as plain integers. With REVERSE and INFINITE, the mark swings from the main
                // color to the sub color and back, 500 ms each way, without end.
                animator.setIntValues(mainColor, mainSubColor)
                animator.duration = 500
                animator.repeatCount = ValueAnimator.INFINITE
                animator.repeatMode = ValueAnimator.REVERSE
                // The mark is looked up on every frame, and the frame is skipped once the overlay
                // is destroyed or detached.
                animator.addUpdateListener { valueAnimator ->
                    if (Utils.isDestroyedOrDetached(it)) {
                        return@addUpdateListener
                    }

                    val ele = valueAnimator.getAnimatedValue() as Int
                    val mark = it.findViewById<View>(R.id.uiTitleMark) as ImageView
                    mark.setColorFilter(ele)
                }
                animator.setEvaluator(ArgbEvaluator())
                animator.start()


                // Adding an overlay window throws without the draw-over-other-apps permission;
                // that failure is reported by a toast and the overlay state is cleared.
                try {
                    windowManager.addView(it, params)

                } catch (ex: Exception) {
                    Toast.makeText(G.context, "시스템 정보 표시하기 위해 다른 앱 위에 그리기 권한 필요", Toast.LENGTH_LONG).show()
                    animator.end()
                    callRecoveryView = null
                }

            }
        })


    }

    /**
     * Does nothing when no overlay is shown. Otherwise it detaches the overlay, stops the pulsing
     * and clears the reference, so a later show can create a new one.
     */
    fun removeCallRecoveryView() {
        if (callRecoveryView != null) {
            val windowManager: WindowManager = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.removeView(callRecoveryView)
            animator.end()
            callRecoveryView = null
        }
    }

    /**
     * Entry point for calling another user. A null profile ends it silently, and nothing is sent
     * until both the notice dialog and the call-type dialog have been passed.
     */
    fun startTalking(activity: Activity, data: UserProfileData?, topic: String?) {
        if (data == null) return

        NoticeDialog.show(activity) {
            // Video is offered only when the peer passes the user-type check with 5 and has
            // acceptVideoCalls set to true; a null flag counts as false.
            val isVideoCall = G.isUserType(data.type, 5) && data.acceptVideoCalls == true
            ChooseCallDialog.createAndShow(activity, { audioSelected ->
                val indicator = CommonIndicator.show(activity, false)
                // The pre-call check takes four callbacks. Success opens the session, the second
                // shows the insufficient-call snackbar, and the last two report an error code or a
                // throwable. Each failure path dismisses the indicator itself.
                Nexus.beforeCallApiCall({ sendStartCallSession(activity, data, audioSelected, topic, indicator) }, {
                    indicator.dismiss()
                    ZikSnackBar.showResource(activity, R.string.snackbar_insufficient_call, ZikSnackBarInnerView.HeightType.HEIGHT_HALF)
                }, { code ->
                    indicator.dismiss()
                    Toast.makeText(activity, "before call api error : $code", Toast.LENGTH_SHORT).show()
                }, { throwable ->
                    indicator.dismiss()
                    Toast.makeText(activity, "before call api error : $throwable", Toast.LENGTH_SHORT).show()
                })
            }, isVideoCall)
        }
    }
}
