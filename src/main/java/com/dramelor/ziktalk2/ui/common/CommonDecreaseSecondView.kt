package com.dramelor.ziktalk2.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dramelor.ziktalk2.R

/**
 * 역산하는 타이머로서 1초마다 second 값을 하나씩 줄이며, second 값이 양수인 상태에서 변화되면 자기 자신이 다시 그려지고
 * 이 값이 0이 되면 역산이 끝났다고 간주하여 endOverListener을 호출한다.
 */
class CommonDecreaseSecondView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    /**
     * The setter runs only when the whole Wrapper is replaced; the ticker changes value in place,
     * so it must redraw on its own.
     */
    var second = Wrapper(0) // The value of Second
        get() = field
        set(value) {
            field = value
            updateText()
        }

    var prefixText: String = "" // prefix text

    var suffixText: String = " s" // suffix text

    var emptyText: String = "" // text when second is 0

    var stop = false // 'true' if stop the ticker
    /**
     * Pausing only skips redrawing; the countdown keeps going.
     */
    var paused = false // 'true' if ticker is paused
    var endOverListener: (() -> Unit)? = null // callback when timer is expired; second is 0

    init {
        readAttributes(context, attrs)

        // start ticking
        postTick()
    }

    private fun postTick() {
        // Order per tick: decrement, redraw, reschedule, then fire the listener once at 0. If
        // second is still 0 at the first tick, the listener fires after one second.
        postDelayed({
            // Remove one second from second attribute
            if (second.value > 0)
                second.value--

            // Update this view's text
            if (!stop && !paused)
                updateText()

            // Ticking
            if (!stop)
                postTick()

            // If it is expired, provide the event
            if (second.value == 0) {
                endOverListener?.invoke()

                // Set second below zero so the listener is not called again
                second.value = -1
            }
        }, 1000)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.CommonDecreaseSecondView, 0, 0).apply {

            try {
                // Indices 0 and 1 follow the attribute order declared in the
                // CommonDecreaseSecondView styleable.
                prefixText = getString(0) ?: ""
                suffixText = getString(1) ?: " s"
            } finally {
                recycle()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateText() {
        text = if (second.value > 0)
            "$prefixText" + second.value + suffixText
        else
            emptyText
    }

    override fun onDetachedFromWindow() {
        // The tick already posted still runs once but does not post another.
        stop = true
        super.onDetachedFromWindow()
    }

    class Wrapper(var value: Int)
}
