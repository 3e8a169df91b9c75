/*
 * Row view for a date header. It spans the full width at content height and inflates
 * view_call_history_date_item into itself. setDate writes the given label into its uiDate text
 * view, looking that view up on each call.
 */
package com.dramelor.ziktalk2.ui.callHistory

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R

class CallHistoryDateItemView(context: Context) : LinearLayout(context) {
    init {
        inflateLayout()
    }
    private fun inflateLayout() {
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams = params
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_call_history_date_item, this)
    }

    fun setDate(date: String) {
        findViewById<TextView>(R.id.uiDate).text = date
    }
}
