/*
 * A full-width, wrap-content row inflated from view_no_posting; it has no data or behaviour beyond
 * the layout.
 */
package com.dramelor.ziktalk2.ui.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dramelor.ziktalk2.R

/**
 * The row a profile shows in place of posts when the user has written none.
 */
class NoPostingView(context: Context) : FrameLayout(context) {
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_no_posting, this)
    }
}
