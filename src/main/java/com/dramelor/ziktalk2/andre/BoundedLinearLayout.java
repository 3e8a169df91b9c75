/*
 * Caps the width given to a LinearLayout at three quarters of the display width before measuring.
 */
package com.dramelor.ziktalk2.andre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout no wider than three quarters of the screen, so a message bubble leaves room
 * beside it.
 */
public class BoundedLinearLayout extends LinearLayout {
    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a 1080-pixel-wide display the bound is 810. A wider or unspecified width becomes
        // AT_MOST 810, EXACTLY stays exact at 810, and narrower specs pass unchanged.
        int bound = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        if (View.MeasureSpec.getSize(widthMeasureSpec) > bound || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED)
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(bound, View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
