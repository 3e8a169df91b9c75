/*
 * Row that shows other people typing in the room. After the layout is inflated, bind looks up the
 * profile image, the thumbnail holder and the count text view. It hands them to
 * ChatUtils.updateTypingOthers together with the id, the index, the room info and this view's own
 * ChatRoomTypingOtherUIInfo.
 */
package com.dramelor.ziktalk2.ui.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.ui.ChatRoomTypingOtherUIInfo
import com.dramelor.ziktalk2.ui.chat.room.ChatUtils
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

class ChatRoomItemViewTypingOther(context: Context) : LinearLayout(context) {
    /**
     * One instance lives for as long as the view and is passed on every bind. Any state
     * updateTypingOthers keeps in it therefore carries over from one bind to the next.
     */
    private var uiInfo = ChatRoomTypingOtherUIInfo()

    init {
        init(null, 0)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.chat_room_item_view_typing_other, this)
    }

    fun bind(id: String?, index: Int, chatRoomInfo: ChatRoomInfo) {
        // The local copy is the same object as the field, not a new instance.
        val uiInfo = uiInfo

        // The three views are found again on every bind instead of being cached in fields.
        val uiProfileImage =
            findViewById<CommonProfileImageView>(R.id.uiProfileImage_ChatRoomItemViewTypingOther)
        val uiHolderTypingPeopleThumbnail =
            findViewById<FrameLayout>(R.id.uiHolderTypingPeopleThumbnail)
        val uiTypingOtherNumber = findViewById<TextView>(R.id.uiTypingOtherNumber)

        // id is nullable and is passed through as is, so updateTypingOthers decides what a null id
        // means.
        ChatUtils.updateTypingOthers(
            id,
            index,
            uiInfo,
            chatRoomInfo,
            uiProfileImage,
            uiHolderTypingPeopleThumbnail,
            uiTypingOtherNumber
        )
    }

}
