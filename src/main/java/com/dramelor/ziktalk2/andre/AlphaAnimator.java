/*
 * Drives a view's alpha from Choreographer frame callbacks. start sets the direction and posts a
 * callback, each doFrame moves alpha by elapsed time times the rate and reposts itself while work
 * remains, and cancel removes the callback. The running flag keeps start from posting a second
 * callback.
 */
package com.dramelor.ziktalk2.andre;

import android.view.Choreographer;
import android.view.View;

/**
 * Fades a view in, keeps it opaque for a while, then fades it out, one step per frame. The rates
 * are in alpha per second: 5 takes a fade 200 ms.
 */
public class AlphaAnimator implements Choreographer.FrameCallback {
    private final View view;
    private final Choreographer choreographer;
    private final float fadeInPerSecond;
    private final float fadeOutPerSecond;
    private final long holdMillis;
    private long lastFrameNanos;
    private long holdUntilNanos;
    private boolean fadingIn;
    private boolean running;

    public AlphaAnimator(View view, Choreographer choreographer, float fadeInPerSecond, float fadeOutPerSecond, long holdMillis) {
        this.view = view;
        this.choreographer = choreographer;
        this.fadeInPerSecond = fadeInPerSecond;
        this.fadeOutPerSecond = fadeOutPerSecond;
        this.holdMillis = holdMillis;
    }

    /** show: fade in, hold, then fade out; otherwise fade out from the current alpha now. */
    public void start(boolean show) {
        fadingIn = show;
        holdUntilNanos = 0;
        lastFrameNanos = 0;
        if (!running) {
            running = true;
            choreographer.postFrameCallback(this);
        }
    }

    /** Stops where it is: the view keeps its current alpha. */
    public void cancel() {
        choreographer.removeFrameCallback(this);
        running = false;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame measures no time, so a restart ignores the idle gap. At 60 fps a rate of
        // 5 adds about 0.083 a frame.
        float seconds = lastFrameNanos == 0 ? 0f : (frameTimeNanos - lastFrameNanos) / 1e9f;
        lastFrameNanos = frameTimeNanos;
        float alpha = view.getAlpha();
        if (fadingIn) {
            alpha = Math.min(1f, alpha + seconds * fadeInPerSecond);
            if (alpha >= 1f) {
                fadingIn = false;
                holdUntilNanos = frameTimeNanos + holdMillis * 1_000_000L;
            }
        } else if (frameTimeNanos >= holdUntilNanos) {
            alpha = Math.max(0f, alpha - seconds * fadeOutPerSecond);
        }
        view.setAlpha(alpha);
        // Stops once no fade-in remains and alpha has reached 0.
        running = fadingIn || alpha > 0f;
        if (running) choreographer.postFrameCallback(this);
    }
}
