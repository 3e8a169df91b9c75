/*
 * A horizontal icon-and-label button that switches among disabled, enabled and working looks.
 * applyAttributes reads the label, both icons, the sizes and a progress mode from XML, then starts
 * the button in DISABLE. Taps on the inner Button reach the listener set through the overridden
 * setOnClickListener, with this view as the source. Entering WORKING stores the state being left
 * in previousState, so callers set WORKING during a task and call restoreState when it ends.
 */
package com.dramelor.ziktalk2.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.wang.avi.AVLoadingIndicatorView
import kotlin.math.roundToInt

class CommonStatefulButton(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    enum class State {
        DISABLE, WORKING, ENABLE
    }

    /**
     * Taps land on the inner Button, and its handler forwards them here.
     */
    private var clickListener: OnClickListener? = null
    // 0: grey out icon and text while working, 1: show the progress indicator instead
    private var progressMode = 0
    /**
     * Stays -1 only until applyAttributes runs; a missing icon attribute falls back to
     * R.drawable.like.
     */
    private var disabledIcon = -1
    private var enabledIcon = -1
    private var currentState = State.DISABLE
    private var previousState = State.DISABLE
    fun getState(): State {
        return currentState
    }

    init {
        inflate(context, R.layout.view_stateful_button_horizontal_bg_white_text_main, this)
        applyAttributes(context, attributeSet)
        // The lambda reads clickListener at tap time, so a listener set after construction still
        // receives taps.
        findViewById<Button>(R.id.view_stateful_button_button).setOnClickListener { clickListener?.onClick(this) }
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // As read below, index 0 is the disabled icon, 1 the enabled icon, 2 the icon size, 3 the
        // text, 4 the text size and 5 the progress mode.
        val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CommonStatefulButton,
                0,
                0
        )
        try {
            findViewById<TextView>(R.id.view_stateful_button_text).text = a.getString(3) ?: ""
            disabledIcon = a.getResourceId(0, R.drawable.like)
            enabledIcon = a.getResourceId(1, R.drawable.like)
            progressMode = a.getInt(5, 0)
            // getDimension returns pixels but the textSize setter takes sp, so the value is
            // converted back; with no attribute, 15sp goes to px and back to 15.
            findViewById<TextView>(R.id.view_stateful_button_text).textSize = Utils.pxToSp(a.getDimension(4, Utils.spToPx(15f)))
            // Width and height use the same attribute, so the icon stays square, 14dp by default.
            findViewById<ImageView>(R.id.view_stateful_button_image).layoutParams.width = a.getDimension(2, Utils.dpToPx(14).toFloat()).roundToInt()
            findViewById<ImageView>(R.id.view_stateful_button_image).layoutParams.height = a.getDimension(2, Utils.dpToPx(14).toFloat()).roundToInt()
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle()
        }
        // Applies the disabled icon and color to the freshly inflated views.
        setState(State.DISABLE)
    }

    override fun setOnClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }

    fun setState(state: State) {
        // Only WORKING leaves these at 0 and -1, and it returns before they are used.
        var color = 0
        var icon = -1
        when (state) {
            State.ENABLE -> {
                color = ContextCompat.getColor(context, R.color.color_main)
                findViewById<AVLoadingIndicatorView>(R.id.view_stateful_button_progress).visibility = GONE
                findViewById<ImageView>(R.id.view_stateful_button_image).visibility = VISIBLE
                icon = enabledIcon
            }
            State.DISABLE -> {
                // This is the same color as ENABLE, so only the icon tells the two states apart.
                color = ContextCompat.getColor(context, R.color.color_main)
                findViewById<AVLoadingIndicatorView>(R.id.view_stateful_button_progress).visibility = GONE
                findViewById<ImageView>(R.id.view_stateful_button_image).visibility = VISIBLE
                icon = disabledIcon
            }
            State.WORKING -> {
                // If WORKING is set twice in a row, previousState becomes WORKING, and
                // restoreState then stays in WORKING.
                previousState = currentState
                // Mode 0 grays the disabled icon and the label, mode 1 swaps both for the
                // indicator, and any other value changes no view, only currentState.
                if (progressMode == 0) {
                    color = ContextCompat.getColor(context, R.color.gray)
                    findViewById<ImageView>(R.id.view_stateful_button_image).setImageResource(disabledIcon)
                    findViewById<ImageView>(R.id.view_stateful_button_image).setColorFilter(color)
                    findViewById<TextView>(R.id.view_stateful_button_text).setTextColor(color)
                }
                if (progressMode == 1) {
                    findViewById<AVLoadingIndicatorView>(R.id.view_stateful_button_progress).visibility = VISIBLE
                    findViewById<ImageView>(R.id.view_stateful_button_image).visibility = INVISIBLE
                    findViewById<TextView>(R.id.view_stateful_button_text).visibility = INVISIBLE
                }
                currentState = state
                // Returning early keeps the shared code below from undoing the WORKING look.
                return
            }
        }
        findViewById<ImageView>(R.id.view_stateful_button_image).setImageResource(icon)
        findViewById<ImageView>(R.id.view_stateful_button_image).setColorFilter(color)
        // The text is made visible again because mode 1 WORKING hid it.
        findViewById<TextView>(R.id.view_stateful_button_text).visibility = VISIBLE
        findViewById<TextView>(R.id.view_stateful_button_text).setTextColor(color)
        currentState = state
    }

    fun restoreState() {
        setState(previousState)
    }
}
