package com.dramelor.ziktalk2.ui.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dramelor.ziktalk2.R

/**
 * The bar between two posts of a list.
 */
class SeparatorView(context: Context) : FrameLayout(context) {
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_separator_line, this)
    }
}
