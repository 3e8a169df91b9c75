/*
 * A plain text view with the fixed head text of the follow recommendations, padded 16 dp on every
 * side; it has nothing to bind.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils

/** The first row of the recommendations: what the list is for. */
class RegisterFollowHeadContentItemView(context: Context) : AppCompatTextView(context) {
    init {
        setText(R.string.register_follow_head)
        Utils.dpToPx(16).let { setPadding(it, it, it, it) }
    }
}
