/*
 * Sets its own layout params at construction, so a list adding it gets a blank full-width row with
 * no further setup.
 */
package com.dramelor.ziktalk2.ui.common

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dramelor.ziktalk2.andre.Utils

/**
 * An empty list row 10dp high.
 */
class CommonSpace10dpView(context: Context) : View(context) {
    init {
        // dpToPx turns 10dp into pixels for this device's density.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(10))
    }
}
