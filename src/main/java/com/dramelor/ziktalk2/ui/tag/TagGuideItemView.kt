/*
 * A fixed, full-width text row showing the tag guide string, with 16 dp padding on all sides; it
 * takes no data and never needs binding.
 */
package com.dramelor.ziktalk2.ui.tag

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils

/** The first row of the tag list: how tags are used. */
class TagGuideItemView(context: Context) : TextView(context) {
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = Utils.dpToPx(16)
        setPadding(pad, pad, pad, pad)
        setText(R.string.tag_guide)
    }
}
