/*
 * Holds one typing person's id and index, and posts the given runnable six seconds after
 * construction. cancel removes the most recently scheduled runnable.
 */
package com.dramelor.ziktalk2.ui.chat

import android.os.Handler

class ChatTypingOtherData(val id: String, var index: Int, runnable: Runnable) {
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    init {
        schedule(runnable, 1000L * 6 /* 6 seconds */)
    }

    fun schedule(runnable: Runnable, time: Long) {
        // The no-argument Handler uses the calling thread's Looper, so this must run on a looper
        // thread.
        val handler = Handler()
        handler.postDelayed(runnable, time)
        this.handler = handler
        this.runnable = runnable
    }

    fun cancel() {
        handler?.removeCallbacks(runnable!!)
    }
}
