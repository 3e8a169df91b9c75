package com.dramelor.ziktalk2.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 시간을 표시하는 뷰객체, 시간은 0초부터 정방향으로 진행함 (시, 분, 초) --- 시계 역할
 * start() 호출하면 타이머 가동시작 (paused 상태라면 해제)
 *
 * 기동후 1초마다 updateListener가 경과한 second값으로 호출된다.
 *
 */
class CommonIncreaseTimeView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    // Started time by millisecond
    private var startTime = -1L

    // If second is set, call updateText()
    var second = Wrapper(0L)
        set(value) {
            field = value
            updateText()
        }
    private var updateListener: ((second: Long) -> Unit)? = null
    private var stopped = true
    private var paused = false
    /**
     * Keeps a single posted chain, so calling start() while ticking never doubles the rate.
     */
    private var tickerRunning = false

    private fun postTick() {
        postDelayed({
            // Increate second attribute
            if (!paused) {
                // Elapsed time comes from the clock rather than a tick count, so late ticks do not
                // drift. Example: startTime 10000, now 13500 gives 3.
                second.value = (System.currentTimeMillis() - startTime) / 1000
                updateListener?.invoke(second.value)
            }

            // Update this view's text
            if (!stopped && !paused) {
                updateText()
            }

            // Ticking
            if (stopped)
                // Cleared so the next start() posts a new chain.
                tickerRunning = false
            else
                postTick()
        }, 1000)
    }

    @SuppressLint("SetTextI18n")
    private fun updateText() {
        // Example: 3725 s gives hour 1, minutes 2, seconds 5, shown as "01:02:05"; under an hour
        // it shows "MM:SS".
        val minutes = ((second.value % 3600) / 60).toInt()
        val seconds = (second.value % 60).toInt()

        val hour = ((second.value / 3600) % 60).toInt()

        text = if (hour == 0)
            String.format("%02d:%02d", minutes, seconds)
        else
            String.format("%02d:%02d:%02d", hour, minutes, seconds)
    }

    fun start() {
        // startTime is reset only after a stop, so start() on a running view keeps counting from
        // the first start.
        if (stopped)
            startTime = System.currentTimeMillis()

        stopped = false
        paused = false
        updateText()

        if (tickerRunning)
            return

        tickerRunning = true
        postTick()
    }

    override fun onDetachedFromWindow() {
        stopped = true
        super.onDetachedFromWindow()
    }

    fun setUpdateListener(updateListener: (second: Long) -> Unit) {
        this.updateListener = updateListener
    }

    class Wrapper(var value: Long)
}
