/*
 * Plays an m4a recording from a URL with MediaPlayer and keeps a millisecond position, a duration
 * and a playing flag that bind() copies onto a VideoRecordPlayerView. play() prepares the source
 * synchronously, seeks to the stored position and starts a Handler loop that advances the position
 * from the uptime clock and calls the UpdateUIListener about once a second and on completion. The
 * player holds no view, so views change only when bind() is called. A file-level variable keeps
 * the last player that started, so releaseOtherPlayer() can reset it when another takes over.
 */
package com.dramelor.ziktalk2.ui.record

import android.content.Context
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import java.io.IOException

/**
 * Shared by every instance: set by play() once playback starts, read by getCurrentPlayer() and
 * releaseOtherPlayer(), and never cleared here.
 */
private var currentPlayer: VideoRecordPlayer? = null

class VideoRecordPlayer {

    private var playing = false
    private var paused = false

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Both in milliseconds; position survives stop(), so the next play() resumes from it, while
     * reset() and completion set it back to 0.
     */
    private var position = 0
    private var duration = 0

    /**
     * startTime is the uptime when the timer began, elapsedTime the milliseconds since then, and
     * limitTime the elapsed mark of the last listener call.
     */
    private var startTime = 0L
    private var elapsedTime = 0L
    private var limitTime = 0L

    private var listener: UpdateUIListener? = null

    private var startPosition = 0

    private var xButtonEnabled = true

    /**
     * Handler() binds to the Looper of the constructing thread, so the player must be created on a
     * thread with a Looper and the timer runs there.
     */
    private val handler = Handler()

    private val updateTimerThread = object : Runnable {
        override fun run() {

            // Ends the loop when Utils.isDestroyedOrDetached reports true for this player.
            if (Utils.isDestroyedOrDetached(this@VideoRecordPlayer))
                return

            // The loop reposts itself with no delay while either flag is set, so it ends by itself
            // once stop(), reset() or completion clears playing.
            if (isPaused() || isPlaying()) {
                elapsedTime = SystemClock.uptimeMillis() - startTime
                // The position comes from the clock, not from MediaPlayer: started at 5000 ms, it
                // reads 6200 ms 1200 ms later.
                setPosition(getStartPosition() + elapsedTime.toInt())
                // Notify the UI about once per second of playback
                if (elapsedTime >= (limitTime + 1000)) {
                    listener?.onUpdate()
                    // The mark advances by exactly 1000: with limit 0 and elapsed 1003, moreTime
                    // is 3 and the new limit is 1000, so the next call waits for 2000.
                    val moreTime = elapsedTime - (limitTime + 1000)
                    val newLimit = elapsedTime - moreTime
                    limitTime = newLimit
                }
                handler.postDelayed(this, 0)
            }
        }
    }

    private fun updateBackground(view: VideoRecordPlayerView) {

        if (playing)
            view.background =
                ResourcesCompat.getDrawable(
                    G.context.resources,
                    R.drawable.round_bg_transparent_border_sub2, null
                )
        else
            view.background = ResourcesCompat.getDrawable(
                G.context.resources,
                R.drawable.button_round_bg_transparent_border_main, null
            )
    }

    private fun updateIcon(view: VideoRecordPlayerView) {

        if (playing) {
            view.icon.setImageResource(R.drawable.record_stop)
            view.icon.setColorFilter(
                ContextCompat.getColor(
                    view.context, R.color.color_sub2
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            view.icon.setImageResource(R.drawable.record_play)

            view.icon.setColorFilter(
                ContextCompat.getColor(
                    view.context, R.color.color_main
                ), PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun updateTimeTexts(view: VideoRecordPlayerView) {
        view.timeUpperText.text = formatPosition()
        view.timeLowerText.text = formatDuration()

        // Float division: 30000 of 120000 ms gives 25; a zero duration with position 0 gives NaN,
        // which toInt() turns into 0.
        val progress = position.toFloat() / duration
        val progressPercentage = (progress * 100).toInt()
        view.progress.progress = progressPercentage
    }

    private fun formatPosition(): String {
        // Whole seconds only: 75500 ms shows as 1:15.
        val seconds = position / 1000
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return String.format("%d:%02d", minutes, remainingSeconds)
    }

    private fun formatDuration(): String {
        val seconds = duration / 1000
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        return String.format("%d:%02d", minutes, remainingSeconds)
    }

    fun play(url: String) {
        // Only m4a recordings are played
        if (MimeTypeMap.getFileExtensionFromUrl(url) != "m4a") return

        if (paused) return

        // Any earlier MediaPlayer is stopped and released, so each call works on a fresh instance.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }

        mediaPlayer = MediaPlayer()

        if (mediaPlayer != null) {
            // At the natural end the player rewinds to 0 and notifies the listener.
            mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(p0: MediaPlayer?) {
                    reset()
                    setPosition(0)
                    listener?.onUpdate()
                }
            })

            val uri: Uri = Uri.parse(url)
            try {
                mediaPlayer!!.setDataSource(G.context, uri)

                // prepare() blocks until the source is ready; an IOException from either call
                // discards the player and returns without starting.
                mediaPlayer!!.prepare()
            } catch (e: IOException) {
                mediaPlayer?.release()
                mediaPlayer = null
                return
            }
            setDuration(mediaPlayer!!.duration)

            playing = true
            // Seeking to the stored position lets playback resume where stop() left it.
            mediaPlayer!!.seekTo(position)
            mediaPlayer!!.start()

            // The timer takes the current position as its base; only after that does this player
            // become the shared current one.
            this.startTimer()
            currentPlayer = this
        }
    }

    /**
     * Does nothing if play() never created a MediaPlayer; the instance is stopped but not
     * released.
     */
    fun reset() {
        mediaPlayer?.let {
            it.stop()
            position = 0
            playing = false
        }
    }

    /**
     * Unlike reset(), keeps the position for the next play().
     */
    fun stop() {
        mediaPlayer?.let {
            it.stop()
            playing = false
        }
    }

    fun playLocalRecord(runningTime: Int) {
        onPlaybackStart()
    }

    private fun onPlaybackStart() {
    }

    /**
     * Copies the current state onto the view; a null view is ignored.
     */
    fun bind(view: VideoRecordPlayerView?) {

        view?.let {view ->
            updateBackground(view)
            updateIcon(view)
            updateTimeTexts(view)
            updateXButtonVisibility(view)
        }
    }

    /**
     * Zeroing the counters makes the first listener call come about 1000 ms after start.
     */
    private fun startTimer() {
        startTime = SystemClock.uptimeMillis()
        startPosition = position
        elapsedTime = 0
        limitTime = 0

        handler.postDelayed(updateTimerThread, 0)
    }

    fun setPosition(newPosition: Int) {
        position = newPosition
    }

    fun setDuration(newDuration: Int) {
        duration = newDuration
    }

    fun getElapsedTime(): Long {
        return elapsedTime
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun isPaused(): Boolean {
        return paused
    }

    fun getLimitTime(): Long {
        return limitTime
    }

    fun getStartPosition(): Int {
        return startPosition
    }

    fun setXButtonEnabled(value: Boolean) {
        xButtonEnabled = value
    }

    /**
     * GONE rather than INVISIBLE, so the layout gives up their space.
     */
    private fun updateXButtonVisibility(view: VideoRecordPlayerView) {
        view.xButton.visibility = if(xButtonEnabled) View.VISIBLE else View.GONE
        view.xButtonImage.visibility = if(xButtonEnabled) View.VISIBLE else View.GONE
    }

    fun setElapsedTime(value: Long) {
        elapsedTime = value
    }

    fun setLimitTime(value: Long) {
        limitTime = value
    }

    fun setUpdateUIListener(ulistener: UpdateUIListener) {
        listener = ulistener
    }

    interface UpdateUIListener {
        fun onUpdate()
    }

    companion object {
        /**
         * Joins the app data directory and the name with a slash; the name is not checked.
         */
        fun getFilePath(fileName: String): String {
            val context: Context = G.context
            return context.applicationInfo.dataDir + "/" + fileName
        }

        fun getCurrentPlayer(): VideoRecordPlayer? {
            return currentPlayer
        }

        /**
         * Resets and notifies whichever player last started unless it is the one passed in;
         * currentPlayer itself changes only when the next play() succeeds.
         */
        fun releaseOtherPlayer(currentRecordPlayer: VideoRecordPlayer) {
            if(currentRecordPlayer != VideoRecordPlayer.getCurrentPlayer()) {
                VideoRecordPlayer.getCurrentPlayer()?.reset()
                VideoRecordPlayer.getCurrentPlayer()?.listener?.onUpdate()
            }
        }
    }
}
