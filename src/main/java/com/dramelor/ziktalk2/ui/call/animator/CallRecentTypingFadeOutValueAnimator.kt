/*
 * Fades the call screen's imageView from alpha to fully transparent over 1500 ms, then calls
 * resetRecentTyping. ValueAnimator also reports the end after a cancel.
 */
package com.dramelor.ziktalk2.ui.call.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import com.dramelor.ziktalk2.ui.call.CallActivity

class CallRecentTypingFadeOutValueAnimator(callActivity: CallActivity) : ValueAnimator() {
    var alpha: Float = 1.0f
    init {
        apply {
            duration = 1500
            // Copies alpha's value once, at construction, so any later change to alpha does not
            // change the starting value.
            setFloatValues(alpha, 0.0f)
            setEvaluator(FloatEvaluator())
            addUpdateListener {
                callActivity.binding.imageView.alpha = it.animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    callActivity.resetRecentTyping()
                }
            })
        }
    }
}
