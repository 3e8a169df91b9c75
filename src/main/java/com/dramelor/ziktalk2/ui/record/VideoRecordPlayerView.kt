/*
 * A ConstraintLayout that inflates the record-player layout into itself and exposes its icon,
 * progress bar, two time labels and x image and button for VideoRecordPlayer.bind() to fill in.
 */
package com.dramelor.ziktalk2.ui.record

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R

class VideoRecordPlayerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Assigned during construction by init, so they are ready once the constructor returns.
     */
    lateinit var icon: ImageView
    lateinit var progress: ProgressBar
    lateinit var timeUpperText: TextView
    lateinit var timeLowerText: TextView
    lateinit var xButtonImage: ImageView
    lateinit var xButton: Button

    init {
        initViews()
    }

    private fun initViews() {
        // inflate attaches the layout to this view, so the lookups below search its children, and
        // each ID must exist in that layout.
        inflate(context, R.layout.view_record_player, this)
        icon = findViewById(R.id.view_record_player_icon)
        progress = findViewById(R.id.view_record_player_progress)
        timeUpperText = findViewById(R.id.view_record_player_text_time_upper)
        timeLowerText = findViewById(R.id.view_record_player_text_time_lower)
        xButtonImage = findViewById(R.id.view_record_player_image_x)
        xButton = findViewById(R.id.view_record_player_button_x)
    }
}
