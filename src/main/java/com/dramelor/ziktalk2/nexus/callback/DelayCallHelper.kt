/*
 * Each call cancels the pending run through the view's message queue and schedules it again.
 */
package com.dramelor.ziktalk2.nexus.callback

import android.view.View

/**
 * Runs the action once, on the view's thread, delayMillis after the last of a burst of calls.
 */
class DelayCallHelper(private val view: View, action: () -> Unit, private val delayMillis: Long) {
    private val runnable = Runnable { action() }

    fun callThrottled() {
        // With delayMillis 500, calls at 0 ms and 200 ms leave a single run, at 700 ms.
        view.removeCallbacks(runnable)
        view.postDelayed(runnable, delayMillis)
    }
}
