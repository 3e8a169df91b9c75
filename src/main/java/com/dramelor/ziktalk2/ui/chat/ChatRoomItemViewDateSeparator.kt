/*
 * Date separator row for the chat list. The constructor inflates its layout into this view at full
 * width and wrap-content height, and setDate writes the given string into uiDate.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R

class ChatRoomItemViewDateSeparator(context: Context) : LinearLayout(context) {

    init {
        // No AttributeSet or style is passed, because only the Context constructor exists.
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.chat_room_item_view_date_separator, this)
    }

    fun setDate(date: String) {
        // uiDate is looked up on every call instead of being kept in a field.
        val uiDate = findViewById<TextView>(R.id.uiDate)
        uiDate.text = date
    }
}
