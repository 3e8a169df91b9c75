/*
 * Holds the mutable state of one call: the session objects, media and Bluetooth toggles, dialogs
 * and timing. It has no logic of its own. Fields start null or false, except ready and active,
 * which start true.
 */
package com.dramelor.ziktalk2.domain.call.data

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.media.AudioManager
import android.os.PowerManager
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.CallArgs
import com.dramelor.ziktalk2.data.SessionPacket
import com.dramelor.ziktalk2.data.UserProfileData
import com.dramelor.ziktalk2.domain.call.session.CallSessionPublisher
import com.dramelor.ziktalk2.domain.call.session.CallSessionSubscriber
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import com.opentok.android.Connection
import com.opentok.android.Session
import java.util.Date

/**
 * The audio and power managers and the call arguments are supplied at construction; every other
 * field is assigned later by whoever owns the instance.
 */
class CallData(mCallArguments: CallArgs, mAudioManager: AudioManager, mPowerManager: PowerManager) {
    val audioManager: AudioManager = mAudioManager
    val powerManager: PowerManager = mPowerManager
    var session: Session? = null
    var publisher: CallSessionPublisher? = null
    var subscriber: CallSessionSubscriber? = null
    var sessionPacket: SessionPacket? = null
    var audioOn: Boolean = false
    var videoOn: Boolean = false
    var speakerOn = false
    var bluetoothOn = false
    var bluetoothHeadset: BluetoothHeadset? = null
    var headsetConnected: Boolean = false
    var bluetoothAdapter: BluetoothAdapter? = null
    var cancelDialog: TwoButtonDialog? = null
    var exitDialog: TwoButtonDialog? = null
    var conversationActive = false
    var startTime: Date? = null
    var endTime: Date? = null
    var sessionId: String? = null
    var connection: Connection? = null
    var callArgs: CallArgs = mCallArguments
    var muted: Boolean = false
    var ready: Boolean = true
    var active = true
    /**
     * Reads G.userProfile once, at construction, so a later reassignment of G.userProfile does not
     * change this field.
     */
    var userProfile: UserProfileData? = G.userProfile

}
