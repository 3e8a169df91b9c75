/*
 * A recording panel that inflates record_panel, finds its child views through findCachedView, and
 * hands recording, playback and view styling to a RecordPlayer. Each click handler reads the
 * player's recorded, playing and recording flags and its positionMs and durationMs, then calls the
 * matching player action. Most handlers end with updatePanel so the player restyles
 * recordPanelMain. A recording of 10000 ms or more is not removed, re-recorded or abandoned
 * without a yes/no dialog. dismissPanel is the shared exit: it notifies onCancelListener, resets
 * the player and refreshes the panel.
 */
package com.dramelor.ziktalk2.ui.record

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog
import java.util.HashMap

class RecordView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    /**
     * Every handler reaches the player through ?.apply, where bare names such as recorded and
     * durationMs are the player's own members.
     */
    var mRecordPanel: RecordPlayer? = null
    /**
     * dismissPanel invokes this, so it also fires after a recording is saved, not only on cancel.
     */
    var onCancelListener: (() -> Unit)? = null
    var onButtonRecordDoneListener: (() -> Unit)? = null
    var onButtonRecordDone2Listener: (() -> Unit)? = null

    init {
        initView()
    }

    lateinit var recordPanelMain: ConstraintLayout
    lateinit var separator: View
    lateinit var barBG: View
    lateinit var recordCancel: TextView
    lateinit var recordDone: TextView
    lateinit var recordGuide: TextView

    lateinit var holderRecordProgress: View
    lateinit var recordStartTime: TextView
    lateinit var recordProgress: ProgressBar
    lateinit var recordEndTime: TextView

    lateinit var holderRecordRemove: ConstraintLayout
    lateinit var recordRemoveIcon: ImageView
    lateinit var recordRemoveText: TextView

    lateinit var holderRecordRecording: ConstraintLayout
    lateinit var recordRecordingIcon: ImageView
    lateinit var recordRecordingText: TextView

    lateinit var holderRecordRerecording: ConstraintLayout
    lateinit var recordRerecordingIcon: ImageView
    lateinit var recordRerecordingText: TextView

    private fun initView() {
        val context = context
        ViewGroup.inflate(context, R.layout.record_panel, this)
        recordPanelMain = findCachedView(R.id.uiRecordPanelMain) as ConstraintLayout
        separator = findCachedView(R.id.uiSeparator) as View
        barBG = findCachedView(R.id.uiBarBG) as View
        recordCancel = findCachedView(R.id.uiRecordCancel) as TextView
        recordDone = findCachedView(R.id.uiRecordDone) as TextView
        recordGuide = findCachedView(R.id.uiRecordGuide) as TextView

        holderRecordProgress = findCachedView(R.id.uiHolderRecordProgress) as View
        recordStartTime = findCachedView(R.id.uiRecordStartTime) as TextView
        recordProgress = findCachedView(R.id.uiRecordProgress) as ProgressBar
        recordEndTime = findCachedView(R.id.uiRecordEndTime) as TextView

        holderRecordRemove = findCachedView(R.id.uiHolderRecordRemove) as ConstraintLayout
        recordRemoveIcon = findCachedView(R.id.uiRecordRemoveIcon) as ImageView
        recordRemoveText = findCachedView(R.id.uiRecordRemoveText) as TextView

        holderRecordRecording = findCachedView(R.id.uiHolderRecordRecording) as ConstraintLayout
        recordRecordingIcon = findCachedView(R.id.uiRecordRecordingIcon) as ImageView
        recordRecordingText = findCachedView(R.id.uiRecordRecordingText) as TextView

        holderRecordRerecording = findCachedView(R.id.uiHolderRecordRerecording) as ConstraintLayout
        recordRerecordingIcon = findCachedView(R.id.uiRecordRerecordingIcon) as ImageView
        recordRerecordingText = findCachedView(R.id.uiRecordRerecordingText) as TextView

        mRecordPanel = RecordPlayer(this).apply {
            setMode(2)
        }
        // When the player reports completion, the panel is redrawn to show the player's new state.
        mRecordPanel?.setCompletionListener {
            updatePanel()
        }
        recordDone.visibility = GONE
        holderRecordRemove.visibility = GONE
        holderRecordRerecording.visibility = GONE

        recordCancel.setOnClickListener { hideHolderRecord() }
        recordDone.setOnClickListener { handleDoneClick() }
        holderRecordRemove.setOnClickListener { onButtonHolderRecordRemove() }
        holderRecordRecording.setOnClickListener { handleRecordingClick() }
        holderRecordRerecording.setOnClickListener { onButtonHolderRecordRerecording() }

        updatePanel()
    }

    /**
     * This is the single toggle button. With nothing recorded, a tap starts recording, and a later
     * tap stops it, saves the result, closes the panel and hides it. With a recording present, a
     * tap pauses playback, plays the file when the player is idle, or stops a recording in
     * progress.
     */
    private fun handleRecordingClick() {
        mRecordPanel?.apply {
            if (recorded) {
                when {
                    playing -> pausePlayback()
                    recording.not() -> {
                        filePath = RecordPlayer.buildFilePath(
                            context!!,
                            RecordPlayer.recordingFileName
                        )
                        playFile()
                    }
                    // If positionMs is 800, this branch shows a toast with {s} replaced by 1.
                    // Because apply is inline, the return exits handleRecordingClick itself, so
                    // updatePanel is skipped.
                    positionMs < 1000 -> {
                        // Too short to stop: warn and leave the panel as it is
                        Toast.makeText(
                            context,
                            context.getString(R.string.audio_recording_alert_min_seconds)
                                .replace(
                                    "{s}",
                                    1.toString()
                                ),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    else -> stopRecording()
                }
            } else {
                when {
                    recording.not() -> {
                        filePath = RecordPlayer.buildFilePath(
                            context!!,
                            RecordPlayer.recordingFileName
                        )
                        startRecording()
                    }
                    positionMs < 1000 -> {
                        // Too short to stop: warn and leave the panel as it is
                        Toast.makeText(
                            context,
                            context.getString(R.string.audio_recording_alert_min_seconds)
                                .replace(
                                    "{s}",
                                    1.toString()
                                ),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    else -> {
                        // Saving needs the player to be idle with a nonzero duration after
                        // stopping. The done listener fires before dismissPanel, so
                        // onCancelListener is invoked after it.
                        stopRecording()
                        if (!playing && !recording && durationMs > 0) {
                            saveRecording()
                            onButtonRecordDoneListener?.invoke()
                        }
                        reset()

                        // reset runs here and again inside dismissPanel. recordPanelMain is hidden
                        // after that refresh, and the closing updatePanel restyles it while it is
                        // hidden.
                        dismissPanel()
                        recordPanelMain.visibility = GONE
                    }
                }
            }
            updatePanel()
        }
    }

    /**
     * Does nothing during playback. Under 10000 ms, recording starts again at once. At 10000 ms or
     * more, a confirmed dialog only clears recorded, positionMs and durationMs, which leaves the
     * next recording to the recording button.
     */
    private fun onButtonHolderRecordRerecording() {
        mRecordPanel?.apply {
            if (playing) return

            if (durationMs >= 10000) {
                TwoButtonDialog.showDialogWithResIds(
                    context, null, R.string.audio_recording_confirm_rerecording,
                    R.string.answer_yes, R.string.answer_no
                ) {
                    recorded = false
                    positionMs = 0
                    durationMs = 0
                    updatePanel()
                }
            } else {
                startRecording()
                updatePanel()
            }
        }
    }

    /**
     * Does nothing while the player is busy. With durationMs 0, saving and the done listener are
     * skipped, but the panel still closes.
     */
    private fun handleDoneClick() {
        mRecordPanel?.apply {
            if (playing || recording) return

            if (durationMs > 0) {
                saveRecording()
                onButtonRecordDoneListener?.invoke()
            }
            dismissPanel()
        }
    }

    /**
     * Under 10000 ms only recorded is cleared, so positionMs and durationMs keep their old values.
     * At 10000 ms or more, a confirmed delete also sets both to zero.
     */
    fun onButtonHolderRecordRemove() {
        mRecordPanel?.apply {
            if (playing || recording) return

            if (durationMs >= 10000) {
                TwoButtonDialog.showDialogWithResIds(
                    context, null, R.string.audio_recording_confirm_delete,
                    R.string.answer_yes, R.string.answer_no
                ) {
                    recorded = false
                    positionMs = 0
                    durationMs = 0
                    updatePanel()
                }
            } else {
                recorded = false
                updatePanel()
            }
        }
    }

    /**
     * If mRecordPanel is null, this does nothing.
     */
    fun updatePanel() {
        mRecordPanel?.updateViews(recordPanelMain)
    }

    /**
     * Creates the map on first use and stores each id's result, so later lookups of the same id
     * skip findViewById.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    fun dismissPanel() {
        onCancelListener?.invoke()
        mRecordPanel?.reset()
        updatePanel()
    }

    /**
     * Because this is declared below the init block, its null initializer runs after initView has
     * filled the map and discards it. Later lookups then rebuild the map.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * This is the cancel button. An active recording, or one of 10000 ms or more, needs
     * confirmation first; answering no leaves everything as it is.
     */
    fun hideHolderRecord() {
        mRecordPanel?.apply {
            if (recording || durationMs >= 10000) {
                TwoButtonDialog.showDialogWithResIds(
                    context, null, R.string.audio_recording_confirm_stop,
                    R.string.answer_yes, R.string.answer_no
                ) {
                    dismissPanel()
                }
            } else {
                dismissPanel()
            }
        }
    }
}
