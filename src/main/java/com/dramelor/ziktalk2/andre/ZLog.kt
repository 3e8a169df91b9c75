/*
 * Wraps android.util.Log and logs a null message as the text null rather than passing null on. e
 * adds the throwable's stack trace when one is given.
 */
package com.dramelor.ziktalk2.andre

import android.util.Log

/** The app's log: debug lines, warnings and errors, with the caller's tag. */
object ZLog {
    @JvmStatic
    fun d(tag: String?, message: String?) {
        Log.d(tag, message ?: "null")
    }

    @JvmStatic
    fun warn(tag: String?, message: String?) {
        Log.w(tag, message ?: "null")
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message ?: "null", throwable)
    }
}
