/*
 * Records one mono AAC clip from the microphone into an MPEG-4 file with MediaRecorder, plays that
 * file or an m4a URL back with MediaPlayer, and repaints a fixed set of child views from its
 * state. The flags playing, recording and recorded, plus positionMs and durationMs, are shared by
 * the media methods, the 100 ms timer and the update painters. Callers change state through the
 * public methods, then call updateViews or updateView to redraw. The companion object keeps one
 * process-wide currentPlayer so another instance can be stopped, and builds file paths under the
 * app's data directory.
 */
package com.dramelor.ziktalk2.ui.record

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.enums.RequestPermission
import com.dramelor.ziktalk2.global.GlobalHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * The view is used both as the Context source and as the Handler for posting timer ticks, so it
 * must stay attached while the timer runs.
 */
class RecordPlayer(private val view: View) {
    private var player: MediaPlayer? = null
    private var recorder: MediaRecorder? = null

    /**
     * Passed to MediaRecorder as bits per second (16 kbps) together with a 12 kHz sample rate and
     * one channel.
     */
    private val bitRate = 16_000
    private val samplingRate = 12_000

    // 1 or 2; in mode 2 a finished recording is offered for sending
    private var mode = 1

    /**
     * Path read by playFile and written by startRecording; setMode points it at the recorded-clip
     * file under the data directory.
     */
    var filePath = ""
    /**
     * Only read by updateView, which forwards it to RecordPlayerView.
     */
    var removable = true
    var playing = false
    var recording = false
    var recorded = false
    /**
     * Advanced by the timer while playing or recording; formatPosition and the progress bar read
     * it.
     */
    var positionMs = 0
    /**
     * Comes from MediaPlayer.duration after prepare, or from the timer's last position when a
     * recording stops.
     */
    var durationMs = 0
    /**
     * Uptime at the last startTimer call; each tick measures elapsed time against it instead of
     * counting ticks, so late ticks do not drift.
     */
    private var startTimeMs = 0L
    private var elapsedMs = 0L
    private var secondMarkMs = 0L
    private var completionListener: (() -> Unit)? = null

    /**
     * Must be called after positionMs holds the start point, because it copies that value into
     * basePositionMs.
     */
    private fun startTimer() {
        startTimeMs = SystemClock.uptimeMillis()
        basePositionMs = positionMs
        elapsedMs = 0
        secondMarkMs = 0
        view.postDelayed({ onTimerTick() }, 100L)
    }

    private var basePositionMs = 0

    /**
     * Keeps re-posting itself every 100 ms only while recording or playing, so clearing both flags
     * ends the loop at the next tick.
     */
    private fun onTimerTick() {
        // Returns early when the Utils check is true for this instance, which also stops the
        // re-posting.
        if (Utils.isDestroyedOrDetached(this)) return

        if (recording || playing) {
            elapsedMs = SystemClock.uptimeMillis() - startTimeMs
            // Example: resumed at 4000 ms with 2350 ms elapsed gives a position of 6350 ms.
            positionMs = basePositionMs + elapsedMs.toInt()
            // Fires the completion listener about once per second, which lets callers refresh the
            // views while time advances.
            if (elapsedMs >= secondMarkMs + 1000) {
                completionListener?.invoke()
                // The expression reduces to secondMarkMs + 1000, so the mark moves by whole
                // seconds: a tick at 1030 ms fires and sets the mark to 1000, and the next firing
                // needs 2000 ms.
                secondMarkMs = elapsedMs - (elapsedMs - (secondMarkMs + 1000))
            }
            view.postDelayed({ onTimerTick() }, 100L)
        }
    }

    /**
     * Mode 1 keeps the button in place and enables it only for a finished clip that is idle; mode
     * 2 shows or hides it instead.
     */
    private fun updateDoneButton(vg: ViewGroup) {
        val uiRecordDone = vg.findViewById<TextView>(R.id.uiRecordDone)
        when (mode) {
            1 -> {
                if (recorded) {
                    uiRecordDone.isEnabled = !playing && !recording
                } else uiRecordDone.isEnabled = false
            }
            2 -> {
                if (recorded) {
                    uiRecordDone.visibility = View.VISIBLE
                    uiRecordDone.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                } else uiRecordDone.visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateGuideText(vg: ViewGroup) {
        val uiRecordGuide = vg.findViewById<TextView>(R.id.uiRecordGuide)
        if (recorded) {
            if (playing) {
                uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.color_main))
                uiRecordGuide.visibility = View.GONE
                return
            } else if (recording) {
                uiRecordGuide.text = formatPosition()
                uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.record))
            } else {
                uiRecordGuide.visibility = View.GONE
                return
            }
        } else {
            if (recording) {
                uiRecordGuide.text = formatPosition()
                uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.record))
            } else {
                uiRecordGuide.text = "0:00"
                uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.font_dark_sub))
            }
        }
        uiRecordGuide.visibility = View.VISIBLE
    }

    /**
     * For a finished clip that is not recording, shows position, total length and a percentage
     * bar; the percentage uses float division, e.g. 4500 of 9000 ms gives 0.5 and a progress of
     * 50.
     */
    private fun updateProgressBar(vg: ViewGroup) {
        val uiHolderRecordProgress = vg.findViewById<View>(R.id.uiHolderRecordProgress)
        if (recorded && !recording) {
            uiHolderRecordProgress.visibility = View.VISIBLE
            vg.findViewById<TextView>(R.id.uiRecordStartTime).text = formatPosition()
            vg.findViewById<TextView>(R.id.uiRecordEndTime).text = formatDuration()
            val percent = positionMs.toFloat() / durationMs
            vg.findViewById<ProgressBar>(R.id.uiRecordProgress).progress = (percent * 100).toInt()
        } else uiHolderRecordProgress.visibility = View.GONE
    }

    /**
     * Runs after updateGuideText in updateViews, so the guide colour set here overrides the one
     * set there when nothing is recorded yet.
     */
    private fun updateRecordingButton(vg: ViewGroup) {
        val uiRecordRecordingIcon = vg.findViewById<ImageView>(R.id.uiRecordRecordingIcon)
        val uiRecordRecordingText = vg.findViewById<TextView>(R.id.uiRecordRecordingText)
        val uiRecordGuide = vg.findViewById<TextView>(R.id.uiRecordGuide)
        if (!recorded) {
            when (mode) {
                1 -> {
                    uiRecordRecordingIcon.setColorFilter(ContextCompat.getColor(view.context, R.color.record), PorterDuff.Mode.SRC_IN)
                    uiRecordRecordingText.setTextColor(ContextCompat.getColor(view.context, R.color.record))
                    if (recording) {
                        uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.record))
                        uiRecordRecordingIcon.setImageResource(R.drawable.record_stop)
                        uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_stop)
                    } else {
                        uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.font_dark_sub))
                        uiRecordRecordingIcon.setImageResource(R.drawable.record_start)
                        uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_record)
                    }
                }
                // In mode 2 the button shows a send action while recording.
                2 -> {
                    if (recording) {
                        uiRecordRecordingIcon.setColorFilter(ContextCompat.getColor(view.context, R.color.color_main), PorterDuff.Mode.SRC_IN)
                        uiRecordRecordingText.setTextColor(ContextCompat.getColor(view.context, R.color.color_main))
                        uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.record))
                        uiRecordRecordingIcon.setImageResource(R.drawable.send)
                        uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_send)
                    } else {
                        uiRecordRecordingIcon.setColorFilter(ContextCompat.getColor(view.context, R.color.record), PorterDuff.Mode.SRC_IN)
                        uiRecordRecordingText.setTextColor(ContextCompat.getColor(view.context, R.color.record))
                        uiRecordGuide.setTextColor(ContextCompat.getColor(view.context, R.color.font_dark_sub))
                        uiRecordRecordingIcon.setImageResource(R.drawable.record_start)
                        uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_record)
                    }
                }
            }
        } else {
            if (playing) {
                uiRecordRecordingIcon.setColorFilter(ContextCompat.getColor(view.context, R.color.color_main), PorterDuff.Mode.SRC_IN)
                uiRecordRecordingText.setTextColor(ContextCompat.getColor(view.context, R.color.color_main))
                uiRecordRecordingIcon.setImageResource(R.drawable.record_stop)
                uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_stop)
            } else if (recording) {
                uiRecordRecordingIcon.setColorFilter(ContextCompat.getColor(view.context, R.color.record), PorterDuff.Mode.SRC_IN)
                uiRecordRecordingText.setTextColor(ContextCompat.getColor(view.context, R.color.record))
                uiRecordRecordingIcon.setImageResource(R.drawable.record_stop)
                uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_stop)
            } else {
                uiRecordRecordingIcon.setColorFilter(ContextCompat.getColor(view.context, R.color.color_main), PorterDuff.Mode.SRC_IN)
                uiRecordRecordingText.setTextColor(ContextCompat.getColor(view.context, R.color.color_main))
                uiRecordRecordingIcon.setImageResource(R.drawable.record_play)
                uiRecordRecordingText.text = view.context.getString(R.string.audio_recording_play)
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout while hidden.
     */
    private fun updateRemoveButton(vg: ViewGroup) {
        val uiRecordRemoveIcon = vg.findViewById<ImageView>(R.id.uiRecordRemoveIcon)
        val uiHolderRecordRemove = vg.findViewById<ConstraintLayout>(R.id.uiHolderRecordRemove)
        uiRecordRemoveIcon.setImageResource(R.drawable.garbage)

        if (recorded && !recording) {
            uiHolderRecordRemove.visibility = View.VISIBLE
            // While playing, the remove button is greyed with the disable colour.
            val color = ContextCompat.getColor(view.context, if (playing) R.color.disable else R.color.font_dark_sub)
            uiRecordRemoveIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            vg.findViewById<TextView>(R.id.uiRecordRemoveText).setTextColor(color)
        } else uiHolderRecordRemove.visibility = View.INVISIBLE
    }

    private fun updateRerecordButton(vg: ViewGroup) {
        val uiRecordRerecordingIcon = vg.findViewById<ImageView>(R.id.uiRecordRerecordingIcon)
        val uiHolderRecordRerecording = vg.findViewById<ConstraintLayout>(R.id.uiHolderRecordRerecording)
        uiRecordRerecordingIcon.setImageResource(R.drawable.record_start)

        if (recorded && !recording) {
            uiHolderRecordRerecording.visibility = View.VISIBLE
            val color = ContextCompat.getColor(view.context, if (playing) R.color.disable else R.color.record)
            uiRecordRerecordingIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            vg.findViewById<TextView>(R.id.uiRecordRerecordingText).setTextColor(color)
        } else uiHolderRecordRerecording.visibility = View.INVISIBLE
    }

    /**
     * Toasts only when playback is active, so reset shows nothing for an idle player.
     */
    private fun stopPlayingWithToast() {
        if (playing) {
            Toast.makeText(view.context, R.string.audio_recording_play_stoped, Toast.LENGTH_SHORT).show()
            stopPlayback()
        }
    }

    private fun stopRecordingWithToast() {
        if (recording) {
            Toast.makeText(view.context, R.string.audio_recording_record_stoped, Toast.LENGTH_SHORT).show()
            stopRecording()
        }
    }

    /**
     * Both streams are closed by use even if copyTo throws; the destination is created or
     * overwritten.
     */
    private fun copyFile(src: File, dst: File) {
        FileInputStream(src).use { ins ->
            FileOutputStream(dst).use { outs -> ins.copyTo(outs) }
        }
    }

    /**
     * Example: 75400 ms is 75 whole seconds, giving minute 1 and second 15, formatted as 1:15.
     */
    private fun formatPosition(): String {
        val sec = (positionMs / 1000) % 60
        val min = (positionMs / 1000) / 60
        return String.format("%d:%02d", min, sec)
    }

    private fun formatDuration(): String {
        val sec = (durationMs / 1000) % 60
        val min = (durationMs / 1000) / 60
        return String.format("%d:%02d", min, sec)
    }

    fun setCompletionListener(listener: () -> Unit) {
        completionListener = listener
    }

    /**
     * Ignored while recording or when no path is set.
     */
    fun playFile() {
        if (recording) return
        if (filePath.isEmpty()) return

        // Releases any earlier player first, since each play builds a new, freshly prepared
        // MediaPlayer.
        player?.let {
            it.stop()
            it.release()
            player = null
        }

        player = MediaPlayer()
        player?.apply {
            // On natural end the position rewinds to zero and the listener is told so the UI can
            // redraw.
            setOnCompletionListener {
                stopPlayback()
                positionMs = 0
                completionListener?.invoke()
            }

            try {
                setDataSource(filePath)
                prepare()
            } catch (e: IOException) {
                release()
                player = null
                return
            }

            durationMs = duration

            playing = true
            // Seeking to positionMs resumes where pausePlayback left off; after stopPlayback the
            // position is zero.
            seekTo(positionMs)
            start()
            startTimer()

            // Registers this instance in the shared slot used by stopOtherPlayer and
            // releaseCurrent.
            currentPlayer = this@RecordPlayer
        }
    }

    fun playUrl(url: String) {
        // Only URLs whose extension is exactly m4a are played; anything else, including a URL with
        // no extension, returns without touching state.
        MimeTypeMap.getFileExtensionFromUrl(url)?.let { ext ->
            if (ext != "m4a") return
            if (recording) return

            player?.let {
                it.stop()
                it.release()
                player = null
            }

            player = MediaPlayer()
            player?.apply {
                setOnCompletionListener {
                    stopPlayback()
                    positionMs = 0
                    completionListener?.invoke()
                }

                val uri = Uri.parse(url)
                try {
                    // Uses the application context from G rather than the view's context.
                    setDataSource(G.context, uri)
                    prepare()
                } catch (e: IOException) {
                    release()
                    player = null
                    return
                }

                durationMs = duration

                playing = true
                seekTo(positionMs)
                start()
                startTimer()

                currentPlayer = this@RecordPlayer
            }
        }
    }

    /**
     * Refused while playing; otherwise marks the clip as not recorded before the recorder exists,
     * so the views show recording mode.
     */
    fun startRecording() {
        if (playing) return
        recording = true
        recorded = false

        recorder?.let {
            it.release()
            recorder = null
        }

        // Deletes any previous clip at filePath before the recorder writes a new one there.
        File(filePath).delete()

        recorder = MediaRecorder()
        recorder?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(bitRate)
            setAudioSamplingRate(samplingRate)
            setAudioChannels(1)
            // limits shown to the user as 300 seconds and 5 MB
            setMaxDuration(307200)
            setMaxFileSize(5242880L)
            setOutputFile(filePath)
            // When either limit is hit, the recorder is stopped here, which also marks the clip
            // recorded and sets its length, and then the listener is told.
            setOnInfoListener { _, what, _ ->
                when (what) {
                    MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED -> {
                        Toast.makeText(G.context,
                            G.context.getString(R.string.audio_recording_alert_max_seconds)
                                .replace("{s}", 300.toString()),
                            Toast.LENGTH_LONG).show()
                        stopPlayback()
                        stopRecording()
                        completionListener?.invoke()
                    }
                    MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED -> {
                        Toast.makeText(G.context,
                            G.context.getString(R.string.audio_recording_alert_max_bytes)
                                .replace("{s}", 5.toString()),
                            Toast.LENGTH_LONG).show()
                        stopPlayback()
                        stopRecording()
                        completionListener?.invoke()
                    }
                }
            }
            // prepare must follow every setter, including setOutputFile, and precede start, as the
            // MediaRecorder state machine requires.
            prepare()

            // The timer starts from zero, so its position becomes the clip length when recording
            // stops.
            positionMs = 0
            startTimer()
            start()
        }
    }

    /**
     * Stops without releasing; a later playFile replaces this player with a new one.
     */
    fun stopPlayback() {
        player?.let {
            it.stop()
            positionMs = 0
            playing = false
        }
    }

    /**
     * The recorder is released but the field keeps its reference, and startRecording releases any
     * held recorder again before building a new one.
     */
    fun stopRecording() {
        recorder?.let {
            // stop() throws when nothing was captured yet, e.g. right after start.
            try { it.stop() } catch (e: RuntimeException) { }
            it.release()
            // The length comes from the timer, not from the written file.
            durationMs = positionMs
            positionMs = 0
            recorded = true
            recording = false
        }
    }

    /**
     * A null group is ignored; each painter finds its views by id inside the group.
     */
    fun updateViews(vg: ViewGroup?) {
        vg?.let {
            updateDoneButton(it)
            updateGuideText(it)
            updateProgressBar(it)
            updateRemoveButton(it)
            updateRecordingButton(it)
            updateRerecordButton(it)
        }
    }

    /**
     * Forwards state to a custom view instead of painting the child views directly.
     */
    fun updateView(view: RecordPlayerView) {
        view.setPlaying(playing)
        view.setRemovable(removable)
        view.updateProgress(positionMs, durationMs)
    }

    /**
     * Copies the in-progress recording file onto the recorded-clip file, deleting any existing
     * copy first.
     */
    fun saveRecording() {
        val f1 = buildFilePath(view.context, recordingFileName)
        val f2 = buildFilePath(view.context, recordedFileName)
        File(f2).let {
            if (it.exists()) it.delete()
        }
        copyFile(File(f1), File(f2))
    }

    /**
     * positionMs is zeroed first; stopRecording sets recorded to true, so recorded is cleared last
     * to leave the player empty.
     */
    fun reset() {
        positionMs = 0
        stopPlayingWithToast()
        stopRecordingWithToast()
        recorded = false
    }

    /**
     * Unlike stopPlayback it keeps positionMs, so the next playFile resumes from there.
     */
    fun pausePlayback() {
        player?.let {
            it.stop()
            playing = false
        }
    }

    /**
     * Switching mode also repoints filePath and forgets any finished clip.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        filePath = buildFilePath(view.context, recordedFileName)
        recorded = false
    }

    companion object {
        val recordingFileName = "record_recording.mp4"
        val recordedFileName = "record_recorded.mp4"
        /**
         * One slot shared by all instances; only playFile and playUrl set it, and releaseCurrent
         * clears it.
         */
        var currentPlayer: RecordPlayer? = null

        /**
         * Example: a data directory of /data/user/0/app and recordedFileName give
         * /data/user/0/app/record_recorded.mp4.
         */
        fun buildFilePath(context: Context, fileName: String): String {
            return "${context.applicationInfo.dataDir}/$fileName"
        }

        /**
         * Resets the registered player, notifies its listener so its UI can redraw, then empties
         * the slot.
         */
        fun releaseCurrent() {
            currentPlayer?.reset()
            currentPlayer?.completionListener?.invoke()
            currentPlayer = null
        }

        /**
         * Stops the registered player only when it is a different instance; the slot keeps
         * pointing at it until the new one starts playing.
         */
        fun stopOtherPlayer(currentRecordPlayer: RecordPlayer) {
            if (currentRecordPlayer != currentPlayer) {
                currentPlayer?.stopPlayback()
                currentPlayer?.completionListener?.invoke()
            }
        }

        /**
         * Delegates to GlobalHelper.checkPermission with the RECORD_AUDIO permission, its request
         * code and two prompt strings, and returns that call's result.
         */
        fun requestRecordPermission(context: Context): Boolean = GlobalHelper.checkPermission(
            context,
            "android.permission.RECORD_AUDIO",
            RequestPermission.RECORD_AUDIO.value,
            context.getString(R.string.audio_recording_request_permission),
            context.getString(R.string.request_permission_confirm))
    }
}
