/*
 * Handles the Bluetooth headset profile proxy for a call. When the proxy connects, it is stored in
 * the view model's data and the first connected headset is checked. SCO audio is then started or
 * stopped depending on whether voice recognition could be started on that headset, and the proxy
 * is closed. If no headset is connected, the supplied settings callback runs instead, and losing
 * the headset service pauses the call.
 */
package com.dramelor.ziktalk2.domain.call.service

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import com.dramelor.ziktalk2.ui.call.CallViewModel

class CallBluetoothProfileServiceListener(private val viewModel: CallViewModel, private val startBluetoothSettingsActivity: () -> Unit) : BluetoothProfile.ServiceListener {

    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        if (profile == BluetoothProfile.HEADSET) {
            viewModel.data.bluetoothHeadset = proxy as BluetoothHeadset
            viewModel.data.bluetoothHeadset?.run {
                // Only the first connected device is checked; an empty list leaves isConnected
                // false, which leads to the settings callback.
                val devices = connectedDevices
                var isConnected = false
                var isVoiceRecognitionStarted = false
                if (devices.size > 0) {
                    val device = devices[0]

                    if (this.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                        isConnected = true
                        isVoiceRecognitionStarted = this.startVoiceRecognition(device)

                        if (isVoiceRecognitionStarted) {
                            if (!viewModel.data.audioManager.isBluetoothScoOn()) {
                                viewModel.data.audioManager.startBluetoothSco()
                            }
                        }
                        else {
                            if(viewModel.data.audioManager.isBluetoothScoOn()) {
                                viewModel.data.audioManager.stopBluetoothSco()
                            }
                        }
                    }
                }
                if(!isConnected)  {
                    startBluetoothSettingsActivity()
                }
                // Runs whether or not a device was found, so each proxy connection is a one-shot
                // check; the proxy is only closed when bluetoothAdapter is non-null.
                viewModel.data.bluetoothAdapter?.closeProfileProxy(BluetoothProfile.HEADSET, this)
            }
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        if(profile == BluetoothProfile.HEADSET) {
            viewModel.pauseCall()
        }
    }

}
