/*
 * Inflates view_correction_content_item directly into this LinearLayout and sizes it to wrap its
 * content. It can only be created from code with a Context, and the lint suppression covers the
 * missing XML constructor.
 */
package com.dramelor.ziktalk2.ui.feed.correction

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dramelor.ziktalk2.R

@SuppressLint("ViewConstructor")
class CorrectionContentItemView : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    private fun init() {
        createLayout()
    }

    private fun createLayout() {
        layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_correction_content_item, this)
    }
}
