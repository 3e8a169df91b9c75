/*
 * Inflates view_separator_line into itself and sets no layout params, leaving them to the parent.
 */
package com.dramelor.ziktalk2.ui.view

import android.content.Context
import android.widget.FrameLayout
import com.dramelor.ziktalk2.R

/**
 * The gap between two posts in a list, built in code.
 */
class SeparatorView(context: Context) : FrameLayout(context) {
    init {
        inflate(context, R.layout.view_separator_line, this)
    }
}
