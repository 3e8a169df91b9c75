/*
 * Language row view: it applies full-width, content-height LinearLayout params and inflates
 * view_language_item into itself. mLanguageName is a plain field that nothing in this class reads
 * or binds.
 */
package com.dramelor.ziktalk2.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dramelor.ziktalk2.R

class LanguageItemView(context: Context) : FrameLayout(context) {

    var mLanguageName: String? = null

    init {
        init()
    }

    private fun init() {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_language_item, this)
    }
}
