/*
 * The HomeActivity supplies the inflater context, the fragment manager for the options dialog and
 * the context for opening rooms. Each bind fills the row from one ChatRoomInfo and sets new click
 * listeners. These replace the listeners left on a recycled row by the room it showed before.
 */
package com.dramelor.ziktalk2.ui.chat.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.ui.chat.DialogChatRoom
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomActivity
import com.dramelor.ziktalk2.ui.chat.room.ChatUtils
import com.dramelor.ziktalk2.ui.home.HomeActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Date

/**
 * One row per room: the other member, the last message, its time and the unread count. A tap opens
 * the room; a long tap offers the room's options (DialogChatRoom).
 */
class ChatRoomListAdapter(private val activity: HomeActivity) : RecyclerView.Adapter<ChatRoomListViewHolder>() {
    /**
     * The list is replaced as a whole. The adapter never notifies itself of the change, so whoever
     * sets the list must do so.
     */
    var chatRooms: List<ChatRoomInfo> = listOf()

    override fun getItemCount(): Int = chatRooms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatRoomListViewHolder =
        ChatRoomListViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_chat_room_list_item, parent, false))

    override fun onBindViewHolder(holder: ChatRoomListViewHolder, position: Int) {
        val room = chatRooms[position]
        val view = holder.itemView
        val representative = room.representative
        view.findViewById<TextView>(R.id.uiName).text = representative?.name ?: ""
        // Builds a throwaway ChatMessageData so the last message is rendered by the same
        // extractContent used inside rooms; a null message is shown as empty text.
        view.findViewById<TextView>(R.id.uiLastMessage).text = ChatUtils.extractContent(ChatMessageData().apply {
            type = room.lastMessageType.toLong()
            message = room.lastMessage ?: ""
        })
        view.findViewById<TextView>(R.id.uiTime).text =
            if (room.lastUpdatedUnixTime > 0) G.timeFormat.format(Date(room.lastUpdatedUnixTime)) else ""
        view.findViewById<TextView>(R.id.uiUnreadCount).apply {
            text = room.unreadCount.toString()
            // The count is set even when it is zero, but the badge is then hidden.
            visibility = if (room.unreadCount > 0) View.VISIBLE else View.GONE
        }
        Glide.with(G.context).applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
            .load(representative?.profilePhotoUrl)
            .into(view.findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)
        view.setOnClickListener {
            // Without a representative, the room opens with the user's own id in its place.
            ChatRoomActivity.start(activity, room.roomId, representative?.id ?: G.userId, false)
        }
        view.setOnLongClickListener {
            // Nothing happens if getInstance returns null; returning true consumes the long press,
            // so no click follows it.
            DialogChatRoom.getInstance()?.setChatRoomInfo(room)?.show(activity.supportFragmentManager, null)
            true
        }
    }
}
