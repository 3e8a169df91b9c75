package com.dramelor.ziktalk2.ui.main.login.register.follow

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dramelor.ziktalk2.R

/**
 * The heading above the users suggested to follow at the end of registering.
 */
class RegisterFollowHeadContentItemView(context: Context) : LinearLayout(context) {
    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_register_follow_head_content_item, this)
    }
}
