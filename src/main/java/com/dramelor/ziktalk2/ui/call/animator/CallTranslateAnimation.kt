/*
 * Slides a view in from one of its own widths to the right until it reaches its resting position,
 * taking 100 ms and speeding up as it moves. The view does not move vertically.
 */
package com.dramelor.ziktalk2.ui.call.animator

import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

class CallTranslateAnimation(val onAnimationStarted: () -> Unit, val onAnimationEnded: () -> Unit) :
    TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        1.0f,
        Animation.RELATIVE_TO_SELF,
        0.0f,
        Animation.RELATIVE_TO_SELF,
        0.0f,
        Animation.RELATIVE_TO_SELF,
        0.0f
    ) {
    init {
        apply {
            this.duration = 100
            interpolator = AccelerateInterpolator()
            // Forwards the start and end events to the constructor lambdas. Repeats are ignored,
            // and by default this animation does not repeat.
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    onAnimationEnded()
                }

                override fun onAnimationStart(animation: Animation) {
                    onAnimationStarted()
                }
            })
        }
    }
}
