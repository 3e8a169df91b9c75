/*
 * Gesture listener that reports every single tap-up as handled, for detecting plain taps.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.view.GestureDetector
import android.view.MotionEvent

class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }
}
