/*
 * System message row built on a FrameLayout. Construction inflates the one-time possible-call
 * layout at full width, and setMessage puts the given text into uiSystemMessage.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R

class ChatRoomItemViewOneTimeSystemPossibleCall(context: Context) : FrameLayout(context) {

    init {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.chat_room_item_view_one_time_system_possible_call, this)
    }

    /**
     * The parameter is named date, but its value is shown unchanged as the message text.
     */
    fun setMessage(date: String) {
        findViewById<TextView>(R.id.uiSystemMessage).setText(date)
    }
}
