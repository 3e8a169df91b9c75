/*
 * Video counterpart of the audio menu: it inflates the video menu layout and keeps the video
 * on/off state as the visibility of a check image. A click flips that state and reports the new
 * value, while the camera-switch and fold rows just forward their clicks. setEnableStyleCamera
 * greys out the camera-switch button by disabling it and tinting its text.
 */
package com.dramelor.ziktalk2.ui.call.topBar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.view_call_menu_video.view.*

class CallActivityMenuVideoView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        // Runs before the listener fields below are initialized to null, so initView only captures
        // them inside click lambdas.
        initView()
    }

    var onButtonVideoEnabledListener: ((_isChecked: Boolean) -> Unit)? = null
    var onButtonVideoFoldListener: (() -> Unit)? = null
    var onButtonCameraSwitchListener: (() -> Unit)? = null
    var videoCheck: Boolean
        get() = uiVideoOnOffCheck.isVisible
        set(value) {
            uiVideoOnOffCheck.isVisible = value
        }

    fun setEnableStyleCamera(isEnable: Boolean) {
        setButtonEnabledStyle(uiSwitchCamera, isEnable)
    }

    fun initView() {
        inflate(context, R.layout.view_call_menu_video, this)

        uiVideoOnOff.setOnClickListener {
            // Toggles then reports, so a visible check becomes hidden and the listener receives
            // false.
            videoCheck = !videoCheck
            onButtonVideoEnabledListener?.invoke(videoCheck)
        }

        uiSwitchCamera.setOnClickListener {
            onButtonCameraSwitchListener?.invoke()
        }

        uiVideoCallOptionFold.setOnClickListener {
            onButtonVideoFoldListener?.invoke()
        }
    }

    fun setButtonEnabledStyle(uiButton: Button, _isEnabled: Boolean) {
        uiButton.isEnabled = _isEnabled
        // Text is white when enabled, otherwise the tab_disable color from G.context.
        uiButton.setTextColor(if (uiButton.isEnabled) Color.WHITE else ContextCompat.getColor(G.context, R.color.tab_disable))
    }
}
