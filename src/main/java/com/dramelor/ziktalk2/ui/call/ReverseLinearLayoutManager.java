/*
 * A LinearLayoutManager built from XML attributes that switches at once to reverse layout stacked
 * from the end, so item 0 is placed at the end edge.
 */
package com.dramelor.ziktalk2.ui.call;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class ReverseLinearLayoutManager extends LinearLayoutManager {
    public ReverseLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        configureLayout();
    }

    private final void configureLayout() {
        setReverseLayout(true);
        setStackFromEnd(true);
    }
}
