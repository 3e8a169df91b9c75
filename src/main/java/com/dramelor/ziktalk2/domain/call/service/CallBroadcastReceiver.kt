/*
 * Reacts to system broadcasts about audio routing during a call: Bluetooth SCO state changes,
 * headset profile disconnection and wired headset plugging. Each reroute goes through
 * viewModel.setAudioVideo after a 100 ms delay via runDelayed. A confirmed SCO connection instead
 * hides the chat, moves the audio menu switch to position 2 and shows a Bluetooth notice.
 */
package com.dramelor.ziktalk2.domain.call.service

import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.call.CallViewModel

class CallBroadcastReceiver(val viewModel: CallViewModel): BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        intent?.let {
            when (intent.action) {
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    // A missing extra gives -1, which matches no branch, so the broadcast is
                    // ignored; any state other than connected, disconnected or error is ignored
                    // too.
                    when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)) {
                        AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                            viewModel.hideChatPanel()
                            viewModel.menuView.audioView?.setAudioTypeSwitch(2)
                            viewModel.showMessage(R.string.call_action_result_audio_mode_bluetooth, viewModel.data.userProfile?.profileImg, viewModel.data.userProfile?.type)
                        }
                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED, AudioManager.SCO_AUDIO_STATE_ERROR -> {
                            viewModel.runDelayed({ viewModel.setAudioVideo(viewModel.data.ready, true) }, 100)
                        }
                    }
                }
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    // Only STATE_DISCONNECTED is acted on; the other states, and the default 0 for
                    // a missing extra, have no effect here.
                    when(intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0)) {
                        BluetoothHeadset.STATE_DISCONNECTED -> {
                            viewModel.runDelayed({ viewModel.setAudioVideo(viewModel.data.ready, false) }, 100)
                        }
                    }
                }
                Intent.ACTION_HEADSET_PLUG -> {
                    when(intent.getIntExtra("state", -1)) {
                        // On unplug, if SCO is still on, the handler returns early so the
                        // Bluetooth route is left alone; otherwise the default reroute with
                        // data.ready runs.
                        0 -> {
                            // Wired headset unplugged
                            if (viewModel.data.audioManager.isBluetoothScoOn()) return

                            viewModel.runDelayed({ viewModel.setAudioVideo(viewModel.data.ready, true) }, 100)
                        }
                        1 -> {
                            // Wired headset plugged in
                            if(viewModel.data.audioManager.isBluetoothScoOn()) {
                                viewModel.data.audioManager.stopBluetoothSco()
                            }
                            // Plugging in stops SCO first so that Bluetooth no longer carries the
                            // audio, then passes false instead of data.ready as the first
                            // argument.
                            viewModel.runDelayed({ viewModel.setAudioVideo(false, true) }, 100)
                        }
                        else -> {
                            // Any other state value, including -1 when the extra is absent, gets
                            // the same reroute as an unplug with SCO off.
                            viewModel.runDelayed({ viewModel.setAudioVideo(viewModel.data.ready, true) }, 100)
                        }
                    }
                }
            }
        }
    }
}
