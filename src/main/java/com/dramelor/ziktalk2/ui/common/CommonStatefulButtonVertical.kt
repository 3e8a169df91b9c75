/*
 * A vertical stateful button in which the disabled and the enabled look each have their own icon
 * and label, both read from XML attributes. Its working look always swaps the icon and label for a
 * progress indicator. It starts in DISABLE and forwards taps on its inner Button to the listener
 * stored by the overridden setOnClickListener. restoreState returns to whichever state was current
 * when WORKING was last entered.
 */
package com.dramelor.ziktalk2.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R
import com.wang.avi.AVLoadingIndicatorView

class CommonStatefulButtonVertical(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    enum class State {
        DISABLE, WORKING, ENABLE
    }

    private var clickListener: OnClickListener? = null
    private var disabledIcon = -1
    private var enabledIcon = -1
    /**
     * Stays empty when the attribute is missing, so that state shows a blank label.
     */
    private var disabledText = ""
    private var enabledText = ""
    private var currentState = State.DISABLE
    private var previousState = State.DISABLE
    fun getState(): State {
        return currentState
    }

    /**
     * The layout must be inflated before applyAttributes, because setState looks up its child
     * views.
     */
    init {
        inflate(context, R.layout.view_stateful_button_vertical_bg_main_text_white, this)
        applyAttributes(context, attributeSet)
        findViewById<Button>(R.id.view_stateful_button_button).setOnClickListener { clickListener?.onClick(this) }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // The order differs from the horizontal button: index 0 is the disabled icon, 1 the
        // disabled text, 2 the enabled icon and 3 the enabled text.
        val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CommonStatefulButtonVertical,
                0,
                0
        )
        try {
            disabledIcon = a.getResourceId(0, R.drawable.like)
            enabledIcon = a.getResourceId(2, R.drawable.like)
            disabledText = a.getString(1) ?: ""
            enabledText = a.getString(3) ?: ""
            // The label is blank only briefly, because setState(DISABLE) right after fills in
            // disabledText.
            findViewById<TextView>(R.id.view_stateful_button_text).text = ""
        } finally {
            a.recycle()
        }
        setState(State.DISABLE)
    }

    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setState(state: State) {
        when (state) {
            State.DISABLE -> {
                findViewById<AVLoadingIndicatorView>(R.id.view_stateful_button_progress).visibility = GONE
                findViewById<ImageView>(R.id.view_stateful_button_image).visibility = VISIBLE
                findViewById<ImageView>(R.id.view_stateful_button_image).setImageResource(disabledIcon)
                findViewById<TextView>(R.id.view_stateful_button_text).visibility = VISIBLE
                findViewById<TextView>(R.id.view_stateful_button_text).text = disabledText
            }
            State.ENABLE -> {
                findViewById<AVLoadingIndicatorView>(R.id.view_stateful_button_progress).visibility = GONE
                findViewById<ImageView>(R.id.view_stateful_button_image).visibility = VISIBLE
                findViewById<ImageView>(R.id.view_stateful_button_image).setImageResource(enabledIcon)
                findViewById<TextView>(R.id.view_stateful_button_text).visibility = VISIBLE
                findViewById<TextView>(R.id.view_stateful_button_text).text = enabledText
            }
            // WORKING only hides the icon and label and keeps their content; the other branches
            // reset both visibility and content.
            State.WORKING -> {
                // Entering WORKING twice in a row makes previousState WORKING, so restoreState
                // would then leave the indicator showing.
                previousState = currentState
                findViewById<AVLoadingIndicatorView>(R.id.view_stateful_button_progress).visibility = VISIBLE
                findViewById<ImageView>(R.id.view_stateful_button_image).visibility = INVISIBLE
                findViewById<TextView>(R.id.view_stateful_button_text).visibility = INVISIBLE
            }
        }
        // All three branches reach this line, so getState always reports the state that was last
        // applied.
        currentState = state
    }

    /**
     * This is meant to follow setState(WORKING); called before any WORKING, it goes back to
     * DISABLE, the initial value.
     */
    fun restoreState() {
        setState(previousState)
    }
}
