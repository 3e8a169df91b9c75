/*
 * A home-screen panel that shows one of three states: the chat room list, an empty-list balloon,
 * or a guest register prompt. The init block inflates the layout, binds the views, connects the
 * RecyclerView to a ChatRoomListAdapter and registers a callback on ChatRoomListModel before it
 * first calls loadRooms. The callback is therefore in place for the rooms that first request
 * returns. When rooms arrive, the callback replaces the adapter's list, updates the activity's
 * balance and chat tab, and calls updateUi to choose which state is visible.
 */
package com.dramelor.ziktalk2.ui.chat.list

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.ui.home.HomeActivity
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.utils.UIUtils

@SuppressLint("ViewConstructor")
class ChatRoomListView(val activity: HomeActivity) : ConstraintLayout(activity) {
    lateinit var uiListChatRoomList: RecyclerView
    lateinit var uiBalloonGuestGuideText: TextView
    lateinit var uiBalloonNormalGuideText: TextView
    lateinit var uiBottomGuestRegister: TextView
    lateinit var uiBalloonGuestIcon: ImageView
    lateinit var uiBalloonNormalIcon: ImageView
    lateinit var uiContainerEmpty: ConstraintLayout
    lateinit var uiContainerGuest: ConstraintLayout
    private lateinit var adapter: ChatRoomListAdapter

    init {
        View.inflate(activity, R.layout.view_chat_room_list, this)
        uiListChatRoomList = findViewById(R.id.uiListChatRoomList)
        uiBalloonGuestGuideText = findViewById(R.id.uiBalloonGuestGuideText)
        uiBalloonNormalGuideText = findViewById(R.id.uiBalloonNormalGuideText)
        uiBottomGuestRegister = findViewById(R.id.uiBottomGuestRegister)
        uiBalloonGuestIcon = findViewById(R.id.uiBalloonGuestIcon)
        uiBalloonNormalIcon = findViewById(R.id.uiBalloonNormalIcon)
        uiContainerEmpty = findViewById(R.id.uiContainerEmpty)
        uiContainerGuest = findViewById(R.id.uiContainerGuest)

        adapter = ChatRoomListAdapter(activity)
        uiListChatRoomList.adapter = adapter
        // Keeps up to 9 off-screen row views cached, so scrolling back to them does not rebind
        // them.
        uiListChatRoomList.setItemViewCacheSize(9)
        uiListChatRoomList.layoutManager = ExtraLinearLayoutManager(activity).apply {
            // The 360 dp value is converted to pixels before the layout manager receives it.
            withExtraLayoutSpace(Utils.dpToPx(360))
        }

        uiBalloonGuestGuideText.setText(R.string.chat_friend_balloon_guest_android)
        uiBalloonNormalGuideText.setText(R.string.chat_friend_balloon_empty)
        uiBottomGuestRegister.setOnClickListener { MainActivity.startNewTask(context) }
        ChatRoomListModel.setCallback { chatRooms ->
            adapter.chatRooms = chatRooms
            // The whole list is swapped with no diff, so every row is rebound.
            adapter.notifyDataSetChanged()
            activity.updateBalanceOnTop()
            // The unread counts of all rooms are summed for the tab; for example, rooms with 2 and
            // 3 unread give 5.
            activity.selectChatTab(adapter.chatRooms.sumBy { it.unreadCount })
            updateUi()
        }
        loadRooms()
    }

    /**
     * Shows exactly one container. Guests see the guest prompt. Other users see the list if rooms
     * exist and the empty balloon if there are none. Hidden views are INVISIBLE, not GONE, so they
     * keep their layout space. Both balloon icons are re-randomized on each call.
     */
    private fun updateUi() {
        uiBalloonGuestIcon.setImageResource(UIUtils.getRandomBalloonDrawable())
        uiBalloonNormalIcon.setImageResource(UIUtils.getRandomBalloonDrawable())

        if (G.isGuest()) {
            uiListChatRoomList.visibility = View.INVISIBLE
            uiContainerEmpty.visibility = View.INVISIBLE
            uiContainerGuest.visibility = View.VISIBLE
        } else {
            if (adapter.chatRooms.isEmpty()) {
                uiListChatRoomList.visibility = View.INVISIBLE
                uiContainerEmpty.visibility = View.VISIBLE
            } else {
                uiListChatRoomList.visibility = View.VISIBLE
                uiContainerEmpty.visibility = View.INVISIBLE
            }
            uiContainerGuest.visibility = View.INVISIBLE
        }
    }

    fun loadRooms() {
        // Guests never request rooms and get the guest prompt at once. Other users only reach
        // updateUi once the model callback fires.
        if (G.isGuest()) {
            updateUi()
        } else {
            ChatRoomListModel.requestRooms()
        }
    }
}
