/*
 * A compact audio player row that inflates the record_player layout into itself and keeps
 * references to its icon, time labels, progress bar, remove icon and background button. Its owner
 * drives it: setPlaying switches between the play and stop looks, setRemovable and
 * setRemoveOnClickListener control the remove icon, and updateProgress draws both times and the
 * bar.
 */
package com.dramelor.ziktalk2.ui.record

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R

class RecordPlayerView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    /**
     * Truncates to whole seconds, then splits them into minutes and zero-padded seconds, so 125400
     * ms gives 125 s and "2:05"; minutes are never folded into hours.
     */
    private fun formatTime(ms: Int): String {
        val totalSeconds = ms / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%d:%02d", minutes, seconds)
    }

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val view = ViewGroup.inflate(context, R.layout.record_player, this)
        icon = view.findViewById(R.id.uiRecordPlayerIcon)
        startTimeText = view.findViewById(R.id.uiRecordPlayerStartTime)
        progressBar = view.findViewById(R.id.uiRecordPlayerProgress)
        endTimeText = view.findViewById(R.id.uiRecordPlayerEndTime)
        removeIcon = view.findViewById(R.id.uiHolderRecordPlayerRemove)
        backgroundButton = view.findViewById(R.id.record_player_button_background)
    }

    /**
     * Clicks are routed to the background button instead of this layout, so a listener set on the
     * view fires when that button is tapped.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        backgroundButton.setOnClickListener(l)
    }

    fun setPlaying(isPlaying: Boolean) {
        background = ResourcesCompat.getDrawable(context.resources,
            if (isPlaying) R.drawable.round_bg_transparent_border_sub2
            else R.drawable.button_round_bg_transparent_border_main, null
        )
        icon.setImageResource(if (isPlaying) R.drawable.record_stop else R.drawable.record_play)
        // SRC_IN keeps the icon's shape but paints all of it in the state color, which matches the
        // border drawable chosen above.
        icon.setColorFilter(
            ContextCompat.getColor(
                G.context, if (isPlaying) R.color.color_sub2
                else R.color.color_main
            ), PorterDuff.Mode.SRC_IN
        )
    }

    fun setRemovable(enable: Boolean) {
        removeIcon.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setRemoveOnClickListener(l: OnClickListener?) {
        removeIcon.setOnClickListener(l)
    }

    /**
     * Both values are in milliseconds: 30000 of 120000 shows "0:30" and "2:00" and sets the bar to
     * 25 (0.25 × 100, truncated).
     */
    fun updateProgress(position: Int, duration: Int) {
        startTimeText.text = formatTime(position)
        endTimeText.text = formatTime(duration)
        val percent = position / duration.toFloat()
        progressBar.progress = (percent * 100).toInt()
    }

    /**
     * These are set once by initViews from the init block, and reading any of them before that
     * throws.
     */
    private lateinit var icon: ImageView
    private lateinit var startTimeText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var endTimeText: TextView
    private lateinit var removeIcon: ImageView
    private lateinit var backgroundButton: Button
}
