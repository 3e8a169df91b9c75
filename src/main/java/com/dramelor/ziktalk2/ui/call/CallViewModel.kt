/*
 * Passes call and lesson commands to CallActivity and keeps no state of its own. Nearly every
 * method forwards to one activity method or to a view in the activity's binding. System messages
 * go through addSystemMessage to the activity's CallSystemMessageView, which drops them until that
 * view has been set up. Delayed work is posted on menuView, so it runs on the main thread's
 * message queue.
 */
package com.dramelor.ziktalk2.ui.call

import androidx.annotation.StringRes
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.domain.call.data.CallData
import com.dramelor.ziktalk2.ui.call.topBar.CallActivityMenuView
import com.opentok.android.OpentokError

class CallViewModel(val data: CallData, val menuView: CallActivityMenuView, private val activity: CallActivity) {
    /**
     * The value is read from the lesson view on every access and is never cached.
     */
    val url get() = activity.binding.lessonView.getUrl()
    fun closeCall() {
        activity.clearVideoViews()
    }
    fun resumeCall() {
        activity.resetUi()
    }
    fun pauseCall() {
        activity.releaseBluetoothProfile()
    }
    fun setSpeakerOn(isOn: Boolean) {
        activity.endLesson(isOn)
    }
    fun sendSignal(signalData: String) {
        activity.binding.lessonView.loadLessonUrl(signalData)
    }
    /**
     * The safe calls mean a null error still logs two lines, and each line prints "null" for the
     * domain and the code.
     */
    fun logOpenTokError(openTokError: OpentokError?) {
        ZLog.d("CallViewModel", "logOpenTokError : Error Domain: ${openTokError?.errorDomain?.name}")
        ZLog.d("CallViewModel", "logOpenTokError : Error Code: ${openTokError?.errorCode?.name}")
    }
    /**
     * The delay is counted from the moment of the call. If menuView is detached, when the lambda
     * runs depends on the View's own queueing.
     */
    fun runDelayed(runnable: () -> Unit, millis: Long) {
        menuView.postDelayed({ runnable() }, millis)
    }
    fun setAudioVideo(isAudioOnly: Boolean, switchCameraEnabled: Boolean) {
        activity.updateAudioOutput(isAudioOnly, switchCameraEnabled)
    }
    fun setCameraEnabled(isEnabled: Boolean) {
        activity.setUiEnabled(isEnabled)
    }
    fun requestCallEnd() {
        activity.refreshPublisher()
    }
    fun clearChat() {
        activity.refreshSubscriber()
    }
    fun setRecording(isRecording: Boolean) {
        activity.updateCallingUi(isRecording)
    }
    /**
     * Resolves the string through the app-wide G.context rather than the activity, then takes the
     * same path as addSystemMessage.
     */
    fun showMessage(@StringRes messageResource: Int, profileImage: String? = null, userType: Int? = null) {
        val message = G.context.getString(messageResource)
        addSystemMessage(message, profileImage, userType)
    }
    fun addSystemMessage(message: String, profileImage: String?, userType: Int?) {
        activity.binding.systemMessageView.addMessage(message, profileImage, userType)
    }
    fun startLesson(lessonId: String, lessonEntryUrl: String, isOverlayVideoSender: Boolean) {
        activity.showLesson(lessonId, lessonEntryUrl, isOverlayVideoSender)
    }
    fun endLesson() {
        activity.removeVideoOverlay()
    }
    fun showLessonMenu() {
        activity.releaseMediaPlayer()
    }

    fun hideLessonMenu() {
        activity.switchAudioToVideo()
    }

    fun showChatPanel() {
        activity.stopTimer()
    }

    fun hideChatPanel() {
        activity.releaseWakeLock()
    }
}
