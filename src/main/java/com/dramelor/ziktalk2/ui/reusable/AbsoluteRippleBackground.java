/*
 * Draws an endlessly repeating ripple made of a fixed number of circle views stacked at one
 * position, each scaling up and fading out in a loop. Everything is built once in the constructor
 * from XML attributes. setCenter moves all the circles together. start and stop run or end the
 * single AnimatorSet that holds every animator. The running flag makes repeated start or stop
 * calls do nothing after the first.
 */
package com.dramelor.ziktalk2.ui.reusable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.andre.Utils;

import java.util.ArrayList;

public class AbsoluteRippleBackground extends AbsoluteLayout {

    private int rippleCount;
    private int duration;
    private int color;

    private float strokeWidth;
    private float maxRadius;
    private float scale;
    private int style;
    private int delay;
    private boolean running = false;

    @SuppressWarnings("UnusedDeclaration")
    public AbsoluteRippleBackground(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private Paint paint;
    private ArrayList<RippleView> ripples = new ArrayList<RippleView>();
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private LayoutParams layoutParams;

    @SuppressWarnings("UnusedDeclaration")
    private void initAttributes(final Context context, final AttributeSet attrs) {
        // In the layout editor nothing is built, so paint, layoutParams and animatorSet stay null.
        if (isInEditMode()) {
            return;
        }

        // Outside the editor, a view created without attributes is rejected with an
        // IllegalArgumentException.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsoluteRippleBackground);

        // Styleable indices and defaults: 0 is color (opaque red), 5 is stroke width (1dp), 2 is
        // max radius (64dp), 1 is duration (3000 ms), 3 is ripple count (6), 4 is scale (6.0) and
        // 6 is style (0).
        this.color = a.getColor(0, 0xFFFF0000);
        this.strokeWidth = a.getDimension(5, Utils.dpToPx(1));
        this.maxRadius = a.getDimension(2, Utils.dpToPx(64));
        this.duration = a.getInt(1, 3000);
        this.rippleCount = a.getInt(3, 6);
        this.scale = a.getFloat(4, 6.0f);
        this.style = a.getInt(6, 0);

        a.recycle();

        // Spreads the ripple starts evenly over one cycle: 3000 / 6 gives 500 ms, so ripples start
        // at 0, 500, … 2500 ms. A ripple count of 0 throws ArithmeticException here.
        this.delay = this.duration / this.rippleCount;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        // Style 0 fills the circle and zeroes the stroke width, so the drawn radius is the full
        // half-size; any other style draws an outline.
        if (this.style == 0) {
            this.strokeWidth = 0;
            this.paint.setStyle(Paint.Style.FILL);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
        }

        this.paint.setColor(this.color);

        // One shared square box, 2 × (maxRadius + strokeWidth) on each side and truncated to int.
        // With the defaults and a stroke style that is 2 × (64dp + 1dp) = 130dp in pixels; the
        // fill style gives 128dp.
        this.layoutParams = new LayoutParams(
                (int)((this.maxRadius + this.strokeWidth) * 2),
                (int)((this.maxRadius + this.strokeWidth) * 2),
                0,
                0);

        // AnimatorSet passes this interpolator to each child animation it holds.
        this.animatorSet = new AnimatorSet();
        this.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        this.animators = new ArrayList<Animator>();

        // each ripple scales up and fades out, staggered by delay
        for (int i = 0; i < this.rippleCount; i++) {
            final RippleView rippleView = new RippleView(this.getContext());
            this.addView(rippleView, this.layoutParams);
            this.ripples.add(rippleView);

            // Scales from the box size up to scale times it; with 6.0, a ripple ends six times its
            // box size.
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, this.scale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // The start delay applies only before the first run; later repeats restart at once, so
            // the stagger set here persists across cycles.
            scaleXAnimator.setStartDelay(i * this.delay);
            scaleXAnimator.setDuration(this.duration);
            this.animators.add(scaleXAnimator);

            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, this.scale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * this.delay);
            scaleYAnimator.setDuration(this.duration);
            this.animators.add(scaleYAnimator);

            // Fades from opaque to transparent over the same duration as the scaling, so each
            // ripple vanishes as it reaches full size.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * this.delay);
            alphaAnimator.setDuration(this.duration);
            this.animators.add(alphaAnimator);
        }

        // All animators start together, and the stagger comes only from their start delays.
        this.animatorSet.playTogether(this.animators);
    }

    public boolean isRunning() {
        return this.running;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setCenter(final int centerX, final int centerY) {
        this.layoutParams.x = centerX - this.layoutParams.width / 2;
        this.layoutParams.y = centerY - this.layoutParams.height / 2;
        for (final RippleView ripple : this.ripples) {
            ripple.setLayoutParams(this.layoutParams);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void start() {
        // Ripples are created INVISIBLE and are shown here only on the first start after a stop.
        if (!this.isRunning()) {
            for (final RippleView ripple : this.ripples) {
                ripple.setVisibility(VISIBLE);
            }

            this.animatorSet.start();
            this.running = true;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void stop() {
        if (this.isRunning()) {
            // Ends the set without changing ripple visibility.
            this.animatorSet.end();
            this.running = false;
        }
    }

    /**
     * Inner view that draws one circle with the outer view's shared paint and strokeWidth.
     */
    private class RippleView extends View {
        @SuppressWarnings("deprecation")
        public RippleView(final Context context) {
            super(context);
            this.setVisibility(INVISIBLE);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onDraw(final Canvas canvas) {
            // The radius is half the shorter side. Drawing at radius minus strokeWidth keeps a
            // stroke, which is centered on the path, inside the view; for example a 130px box with
            // a 1px stroke draws at 64.
            final int radius = (Math.min(this.getWidth(), this.getHeight())) / 2;
            canvas.drawCircle(radius, radius, radius - AbsoluteRippleBackground.this.strokeWidth, AbsoluteRippleBackground.this.paint);
        }
    }
}
