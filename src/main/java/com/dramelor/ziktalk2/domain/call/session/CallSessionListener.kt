/*
 * Drives the OpenTok session lifecycle for a call and writes the results into viewModel.data.
 * Connecting creates a CallSessionPublisher, applies its initial video and audio flags and
 * publishes it. Receiving the other party's stream creates a CallSessionSubscriber, subscribes to
 * it and records the start time and connection, while a dropped stream closes the call, stamps the
 * end time and clears the connection. The callee calls requestCallEnd and setRecording on connect,
 * and the caller does so when the remote stream arrives.
 */
package com.dramelor.ziktalk2.domain.call.session

import android.bluetooth.BluetoothProfile
import android.content.Context
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.ui.call.CallViewModel
import com.opentok.android.OpentokError
import com.opentok.android.Session
import com.opentok.android.Stream
import java.util.Date

class CallSessionListener(val context: Context, val viewModel: CallViewModel): Session.SessionListener {

    override fun onConnected(session: Session) {
        handleConnected()
    }

    override fun onDisconnected(session: Session) {
        handleDisconnected()
    }

    override fun onError(session: Session, opentokError: OpentokError) {
        viewModel.logOpenTokError(opentokError)
    }

    override fun onStreamDropped(session: Session, stream: Stream?) {
        handleStreamDropped(stream)
    }

    override fun onStreamReceived(session: Session, stream: Stream?) {
        handleStreamReceived(stream)
    }

    private fun handleConnected() {
        ZLog.d("CallSessionListener", "onConnected : sessionListener")

        // The publisher must be stored before the flags below and session.publish, since each of
        // those reads it back from data.publisher.
        viewModel.data.publisher = CallSessionPublisher(
                context,
                {
                    //Stream Created
                    ZLog.d("CallSessionListener", "onStreamCreated")

                    viewModel.showMessage(R.string.session_publishing)
                },
                {
                    //Stream Destroyed
                    ZLog.d("CallSessionListener", "onStreamDestroyed")

                    // Losing the locally published stream ends the call through closeCall before
                    // the notice is shown.
                    viewModel.closeCall()

                    viewModel.showMessage(R.string.session_publishing_stopped)
                },
                { cameraDirection: CallSessionPublisher.CameraDirectionType ->
                    //Camera Changed Event
                    val message = if(cameraDirection === CallSessionPublisher.CameraDirectionType.FRONT)
                        R.string.call_action_result_switched_front_camera
                    else
                        R.string.call_action_result_switched_rear_camera

                    viewModel.showMessage(message, viewModel.data.userProfile?.profileImg, viewModel.data.userProfile?.type)
                },
                { opentokError ->
                    //Error Event
                    viewModel.logOpenTokError(opentokError)

                    viewModel.showMessage(R.string.session_publishing_error)
                })

        // audioOn is true for video calls and false for audio-only calls, and it is the value that
        // drives video publishing and the camera menu; e.g. isAudioCall = true publishes no video
        // and passes false to setEnableStyleCamera.
        viewModel.data.audioOn = !viewModel.data.callArgs.isAudioCall
        viewModel.data.publisher?.publisher?.setPublishVideo(viewModel.data.audioOn)
        viewModel.menuView.videoCheck = viewModel.data.audioOn
        viewModel.menuView.videoView?.setEnableStyleCamera(viewModel.data.audioOn)

        // Audio is always published at start, because videoOn is forced true and feeds
        // setPublishAudio and the menu's audio check.
        viewModel.data.videoOn = true
        viewModel.data.publisher?.publisher?.setPublishAudio(viewModel.data.videoOn)
        viewModel.menuView.setAudioCheck(viewModel.data.videoOn)

        viewModel.data.session?.publish(viewModel.data.publisher?.publisher)

        // Only the callee makes these two calls here; the caller makes the same pair in
        // handleStreamReceived.
        if (!viewModel.data.callArgs.isCaller) {
            viewModel.requestCallEnd()
            viewModel.setRecording(true)
        }
    }

    private fun handleDisconnected() {
        ZLog.d("CallSessionListener", "onDisconnected : sessionListener")

        viewModel.showMessage(R.string.session_disconnected)
    }

    private fun handleStreamDropped(stream: Stream?) {
        ZLog.d("CallSessionListener", "onStreamDropped")

        // closeCall runs before resumeCall on every drop; clearing connection afterwards lets a
        // later received stream set a fresh one, while startTime is kept.
        viewModel.closeCall()
        viewModel.resumeCall()

        with (viewModel.data) {
            endTime = Date()

            connection?.let {
                connection = null
            }
        }
        // The {s} placeholder is replaced with the other party's n; callArgs.other and its n must
        // be non-null or the !! operators throw, and every system message in this class follows
        // the same pattern.
        viewModel.addSystemMessage(context.getString(R.string.session_other_left).replace("{s}", viewModel.data.callArgs.other!!.n!!), viewModel.data.callArgs.other!!.p, viewModel.data.callArgs.other!!.t)

        viewModel.showChatPanel()
        // A null stream skips both NexusAddress calls; a stream lacking video and one lacking
        // audio each trigger their own call with the session packet.
        stream?.let {
            if (!stream.hasVideo()) {
                NexusAddress.sendSessionPacket(viewModel.data.sessionPacket, null, null)
            }
            if (!stream.hasAudio()) {
                NexusAddress.refreshSession(viewModel.data.sessionPacket, null, null)
            }
        }
    }

    private fun handleStreamReceived(stream: Stream?) {
        ZLog.d("CallSessionListener", "onStreamReceived")

        with(viewModel.data) {
            // startTime is only set for the first received stream, so a reconnect after a drop
            // keeps the original start.
            if (startTime === null) {
                startTime = Date()
            }
            subscriber = CallSessionSubscriber(
                    context,
                    stream,
                    onConnected = {
                        //on connected
                        viewModel.clearChat()
                        viewModel.setCameraEnabled(true)
                        if (viewModel.data.bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                                && viewModel.data.audioManager.isBluetoothScoAvailableOffCall()) {
                            // Reached only when the headset profile reports connected and SCO is
                            // available off call; SCO is started only if it is not already on.
                            if (!viewModel.data.audioManager.isBluetoothScoOn()) {
                                viewModel.data.audioManager.startBluetoothSco()
                            }
                            viewModel.data.audioManager.setBluetoothScoOn(true)
                        }
                        else {
                            if (viewModel.data.audioManager.isBluetoothScoOn()) {
                                viewModel.data.audioManager.stopBluetoothSco()
                            }
                            else {
                                // setAudioVideo runs here only when SCO was already off; when SCO
                                // was on, stopping it raises an SCO state broadcast that
                                // CallBroadcastReceiver answers with its own delayed
                                // setAudioVideo.
                                viewModel.setAudioVideo(viewModel.data.ready, false)
                            }
                            viewModel.data.audioManager.setBluetoothScoOn(false)
                        }
                        viewModel.addSystemMessage(context.getString(R.string.session_other_connected).replace("{s}", viewModel.data.callArgs.other!!.n!!), viewModel.data.callArgs.other!!.p, viewModel.data.callArgs.other!!.t)
                    },
                    onDisconnected = {
                        //on disconnected
                        viewModel.addSystemMessage(context.getString(R.string.session_other_disconnected).replace("{s}", viewModel.data.callArgs.other!!.n!!), viewModel.data.callArgs.other!!.p, viewModel.data.callArgs.other!!.t)
                    },
                    onError = { opentokError ->
                        //Error Event
                        viewModel.logOpenTokError(opentokError)

                        viewModel.addSystemMessage(context.getString(R.string.session_other_connection_error).replace("{s}", viewModel.data.callArgs.other!!.n!!), viewModel.data.callArgs.other!!.p, viewModel.data.callArgs.other!!.t)
                    }
            )

            // speakerOn mirrors !isAudioCall and decides whether remote video is subscribed, e.g.
            // false for an audio-only call.
            speakerOn = !viewModel.data.callArgs.isAudioCall
            subscriber?.subscriber?.setSubscribeToVideo(speakerOn)

            // muted is set true and passed as-is, so remote audio is always subscribed.
            muted = true
            subscriber?.subscriber?.setSubscribeToAudio(muted)

            // Subscribing happens after both subscription flags are set, and it reads the
            // subscriber back from data, so it must be assigned first.
            session?.subscribe(subscriber?.subscriber)

            connection = stream?.connection

            // The caller ends any lesson, shows the lesson menu, and then makes the requestCallEnd
            // and setRecording pair that the callee made on connect.
            if (viewModel.data.callArgs.isCaller) {

                viewModel.endLesson()
                viewModel.showLessonMenu()

                viewModel.requestCallEnd()
                viewModel.setRecording(true)
            }

            stream?.let {
                if(stream.hasVideo()) {
                    ZLog.d("CallSessionListener", "onStreamReceived : checkVideoStreamReceived = true")

                    // headsetConnected is set when the remote stream has video and bluetoothOn
                    // when it has audio; each also sends its own NexusAddress request with the
                    // session packet.
                    headsetConnected = true
                    NexusAddress.sendSessionAction(viewModel.data.sessionPacket, null, null)
                }
                if(stream.hasAudio()) {
                    ZLog.d("CallSessionListener", "onStreamReceived : checkAudioStreamReceived = true")

                    bluetoothOn = true
                    NexusAddress.closeSession(viewModel.data.sessionPacket, null, null)
                }
            }
        }
    }
}
