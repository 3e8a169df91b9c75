package com.dramelor.ziktalk2.ui.tag

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dramelor.ziktalk2.R

/**
 * The guide above the tag inputs: what tags are for.
 */
class TagGuideItemView(context: Context) : LinearLayout(context) {
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_tag_guide_item, this)
    }
}
