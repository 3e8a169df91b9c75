/*
 * A call-screen menu bar inflates its button layout, stores callbacks supplied by the caller, and
 * connects its own buttons and two attached sub-panels (video and audio) to those callbacks. Each
 * panel's open state is simply its visibility. The button handlers keep the panels exclusive:
 * opening one hides the other, and ending the call hides both. Check flags and open state are
 * forwarded to the panels and read as false while no panel is attached. Callbacks must be set
 * through setListeners before any button is clicked.
 */
package com.dramelor.ziktalk2.ui.call.topBar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.view_call_menu.view.*

class CallActivityMenuView : ConstraintLayout {

    // Lateinit callbacks: invoking one before setListeners has assigned it throws
    // UninitializedPropertyAccessException.
    private lateinit var endCallListener: () -> Unit
    private lateinit var videoMenuDidListener: (Boolean) -> Unit
    private lateinit var audioMenuDidListener: (Boolean) -> Unit
    private lateinit var reportListener: () -> Unit

    private lateinit var videoEnabledListener: (Boolean) -> Unit
    private lateinit var cameraSwitchListener: () -> Unit

    private lateinit var audioEnabledListener: (Boolean) -> Unit
    private lateinit var earpieceEnabledListener: (Boolean) -> Unit
    private lateinit var deviceSpeakerEnabledListener: (Boolean) -> Unit
    private lateinit var bluetoothEnabledListener: (Boolean) -> Unit

    // Assigned by initView; while null, the check and open properties below read false and their
    // setters do nothing.
    var videoView: CallActivityMenuVideoView? = null
    var audioView: CallActivityMenuAudioView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_call_menu, this)

    }

    fun setListeners(
        onButtonMenuEndCallListener: () -> Unit,
        onButtonVideoMenuDidListener: (Boolean) -> Unit,
        onButtonAudioMenuDidListener: (Boolean) -> Unit,
        onButtonMenuReportListener: () -> Unit,

        onButtonVideoEnabledListener: (Boolean) -> Unit,
        onButtonCameraSwitchListener: () -> Unit,

        onButtonAudioEnabledListener: (Boolean) -> Unit,
        onButtonEarpieceEnabledListener: (Boolean) -> Unit,
        onButtonDeviceSpeakerEnabledListener: (Boolean) -> Unit,
        onButtonBluetoothEnabledListener: (Boolean) -> Unit
    ) {
        endCallListener = onButtonMenuEndCallListener
        videoMenuDidListener = onButtonVideoMenuDidListener
        audioMenuDidListener = onButtonAudioMenuDidListener
        reportListener = onButtonMenuReportListener

        videoEnabledListener = onButtonVideoEnabledListener
        cameraSwitchListener = onButtonCameraSwitchListener

        audioEnabledListener = onButtonAudioEnabledListener
        earpieceEnabledListener = onButtonEarpieceEnabledListener
        deviceSpeakerEnabledListener = onButtonDeviceSpeakerEnabledListener
        bluetoothEnabledListener = onButtonBluetoothEnabledListener

    }

    fun initView(videoView: CallActivityMenuVideoView, audioView: CallActivityMenuAudioView) {
        this.videoView = videoView
        this.audioView = audioView

        uiEndCall.setOnClickListener {
            // Both panels are hidden before ending the call, and no menu callback reports that
            // change.
            videoMenuOpen = false
            audioMenuOpen = false
            endCallListener()
        }
        uiVideoCallOption.setOnClickListener {
            // This toggles video and forces audio closed. For example, if video is shown, it
            // becomes hidden and the callback gets false. The audio close is not reported.
            videoMenuOpen = !videoMenuOpen
            audioMenuOpen = false
            videoMenuDidListener.invoke(videoMenuOpen)
        }
        uiAudioCallOption.setOnClickListener {
            videoMenuOpen = false
            audioMenuOpen = !audioMenuOpen
            audioMenuDidListener.invoke(audioMenuOpen)
        }
        uiReport.setOnClickListener { reportListener() }

        // These forwarding lambdas read the lateinit fields only at click time, so setListeners
        // may run after initView as long as it runs before the first click.
        this.videoView?.onButtonVideoEnabledListener = {
            videoEnabledListener(it)
        }
        this.videoView?.onButtonCameraSwitchListener = {
            cameraSwitchListener()
        }
        // The fold button closes only the video panel and reports false through the same callback
        // as the toggle.
        this.videoView?.onButtonVideoFoldListener = {
            videoMenuOpen = false
            videoMenuDidListener.invoke(videoMenuOpen)
        }

        this.audioView?.onButtonAudioEnabledListener = {
            audioEnabledListener(it)
        }
        this.audioView?.onButtonEarpieceEnabledListener = {
            earpieceEnabledListener(it)
        }
        this.audioView?.onButtonDeviceSpeakerEnabledListener = {
            deviceSpeakerEnabledListener(it)
        }
        this.audioView?.onButtonBluetoothEnabledListener = {
            bluetoothEnabledListener(it)
        }
        this.audioView?.onButtonAudioFoldListener = {
            audioMenuOpen = false
            audioMenuDidListener.invoke(audioMenuOpen)
        }

        // Both panels start hidden, whatever visibility the layout gave them.
        videoMenuOpen = false
        audioMenuOpen = false
    }

    // The text colour follows the state just applied: white when enabled, the tab_disable colour
    // from G.context when disabled.
    fun setButtonEnabled(uiButton: Button, check: Boolean) {
        uiButton.isEnabled = check

        uiButton.setTextColor(if (uiButton.isEnabled) Color.WHITE else ContextCompat.getColor(
            G.context,
            R.color.tab_disable
        ))
    }

    fun disableReportButton() {
        setButtonEnabled(uiReport, false)
    }

    // Returns false when no audio panel is attached.
    fun getAudioCheck(): Boolean {
        return audioView?.audioCheck ?: false
    }

    fun setAudioCheck(check: Boolean) {
        audioView?.audioCheck = check
    }

    var videoCheck: Boolean
        get() = videoView?.videoCheck ?: false
        set(check) {
            videoView?.videoCheck = check
        }

    // Open means exactly View.VISIBLE, so a panel that is INVISIBLE also reads as closed.
    var videoMenuOpen: Boolean
        get() = videoView?.visibility == View.VISIBLE
        set(open) {
            videoView?.visibility = if (open) View.VISIBLE else View.GONE
            // Only a panel being shown is asked to re-measure and redraw.
            if (open) {
                videoView?.requestLayout()
                videoView?.invalidate()
            }
        }

    var audioMenuOpen: Boolean
        get() = audioView?.visibility == View.VISIBLE
        set(open) {
            audioView?.visibility = if (open) View.VISIBLE else View.GONE
            if (open) {
                audioView?.requestLayout()
                audioView?.invalidate()
            }
        }

    // Affects only the two panel toggles; the end-call and report buttons keep their state.
    fun setEnableUI(check: Boolean) {
        setButtonEnabled(uiVideoCallOption, check)
        setButtonEnabled(uiAudioCallOption, check)
    }

}
