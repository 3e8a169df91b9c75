/*
 * Inflates its layout into itself once, at construction.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dramelor.ziktalk2.R

/**
 * The row between the messages already read and the first unread one.
 */
class ChatRoomItemViewLastReadMark(context: Context) : LinearLayout(context) {
    init {
        // Full width and its own height; these params apply when the row is added to a parent
        // without params of its own.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.chat_room_item_view_last_read_mark, this)
    }
}
