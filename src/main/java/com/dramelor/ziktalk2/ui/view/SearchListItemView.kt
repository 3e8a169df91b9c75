/*
 * Search result row: the constructor inflates view_search_list_item into this FrameLayout. bind
 * then records a display text and a companion data string, and rewrites the label only when the
 * text differs from the last one.
 */
package com.dramelor.ziktalk2.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dramelor.ziktalk2.R

import kotlinx.android.synthetic.main.view_search_list_item.view.*

class SearchListItemView(context: Context) : FrameLayout(context) {

    var mText: String = ""
    var mData: String = ""

    init {
        init()
    }

    private fun init() {
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_search_list_item, this)
    }

    fun bind(text: String, data: String) {
        // Only touch the label when the text actually changed
        if (this.mText != text) {
            // Because mText starts out empty, binding an empty text first leaves the label as it
            // was inflated.
            uiText.text = text
        }
        this.mText = text
        // mData updates no view; the instance just keeps it for callers.
        this.mData = data
    }
}
