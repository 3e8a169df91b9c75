/*
 * Custom layout for the audio part of the call menu, where each option's checked state is simply
 * whether its check image is visible. A click on an option row flips that visibility and passes
 * the new state to the matching nullable callback. setAudioTypeSwitch lets the caller show exactly
 * one output-route check at once, while clicks alone never clear the other routes. The styling
 * helpers grey a control out by disabling it and tinting it with the tab_disable color.
 */
package com.dramelor.ziktalk2.ui.call.topBar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.view_call_menu_audio.view.*

class CallActivityMenuAudioView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        // Kotlin runs init blocks and property initializers in declaration order, so the listener
        // fields below are reset to null after this call; initView may only read them at click
        // time, never assign them.
        initView()
    }

    var onButtonAudioEnabledListener: ((_isChecked: Boolean) -> Unit)? = null
    var onButtonEarpieceEnabledListener: ((_isChecked: Boolean) -> Unit)? = null
    var onButtonDeviceSpeakerEnabledListener: ((_isChecked: Boolean) -> Unit)? = null
    var onButtonBluetoothEnabledListener: ((_isChecked: Boolean) -> Unit)? = null
    var onButtonAudioFoldListener: (() -> Unit)? = null

    // No separate boolean is stored: true maps to VISIBLE and false to GONE on the check image, so
    // the UI and the state cannot drift apart.
    var audioCheck: Boolean
        get() = uiAudioOnOffCheck.isVisible
        set(value) {
            uiAudioOnOffCheck.isVisible = value
        }
    var earpieceCheck: Boolean
        get() = uiEarpieceCheck.isVisible
        set(value) {
            uiEarpieceCheck.isVisible = value
        }
    var deviceSpeakerCheck: Boolean
        get() = uiDeviceSpeakerCheck.isVisible
        set(value) {
            uiDeviceSpeakerCheck.isVisible = value
        }
    var bluetoothCheck: Boolean
        get() = uiBluetoothCheck.isVisible
        set(value) {
            uiBluetoothCheck.isVisible = value
        }

    // 0: earpiece, 1: device speaker, 2: bluetooth; other values are ignored
    fun setAudioTypeSwitch(_byCallAudioType: Int) {
        // For example, passing 2 hides the earpiece and speaker checks and shows the bluetooth
        // check, leaving only one route marked.
        when (_byCallAudioType) {
            0 -> {
                earpieceCheck = true
                deviceSpeakerCheck = false
                bluetoothCheck = false
            }
            1 -> {
                earpieceCheck = false
                deviceSpeakerCheck = true
                bluetoothCheck = false
            }
            2 -> {
                earpieceCheck = false
                deviceSpeakerCheck = false
                bluetoothCheck = true
            }
        }
    }

    fun initView() {

        // Must come before the lookups below, since the synthetic view references resolve against
        // children of this layout and find nothing until the layout is inflated.
        inflate(context, R.layout.view_call_menu_audio, this)

        uiAudioOnOff.setOnClickListener {
            // Flip first, then report, so the callback receives the new state: a hidden check
            // becomes visible and the listener gets true.
            audioCheck = !audioCheck
            onButtonAudioEnabledListener?.invoke(audioCheck)
        }

        uiEarpiece.setOnClickListener {
            earpieceCheck = !earpieceCheck
            onButtonEarpieceEnabledListener?.invoke(earpieceCheck)
        }

        uiDeviceSpeaker.setOnClickListener {
            deviceSpeakerCheck = !deviceSpeakerCheck
            onButtonDeviceSpeakerEnabledListener?.invoke(deviceSpeakerCheck)
        }

        uiBluetooth.setOnClickListener {
            bluetoothCheck = !bluetoothCheck
            onButtonBluetoothEnabledListener?.invoke(bluetoothCheck)
        }

        uiAudioCallOptionFold.setOnClickListener {
            onButtonAudioFoldListener?.invoke()
        }
    }

    fun setButtonEnabledStyle(uiButton: Button, _isEnabled: Boolean) {
        uiButton.isEnabled = _isEnabled
        // Reads back the isEnabled just set: white when enabled, otherwise the tab_disable color
        // resolved through G.context.
        uiButton.setTextColor(if (uiButton.isEnabled) Color.WHITE else ContextCompat.getColor(G.context, R.color.tab_disable))
    }

    fun setImageEnabledStyle(uiImage: ImageView, _isEnabled: Boolean) {
        uiImage.isEnabled = _isEnabled
        uiImage.setColorFilter(if (_isEnabled) Color.WHITE else ContextCompat.getColor(G.context, R.color.tab_disable))
    }
    // Only restyles and disables the controls; bluetoothCheck visibility is left as is, and the
    // disabled button stops delivering clicks to its listener.
    fun disableBluetoothOption() {
        setImageEnabledStyle(uiBluetoothCheck, false)
        setButtonEnabledStyle(uiBluetooth, false)
    }
}
