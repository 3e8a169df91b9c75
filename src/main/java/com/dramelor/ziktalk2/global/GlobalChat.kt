/*
 * Connects chat events to local Realm storage and to the server. updateChatRoom writes an incoming
 * message into the stored room. When that room is not stored, it asks the server for the chat list
 * since the last saved update time. startChat fetches room info for an opponent, stores it through
 * GlobalDB, and then opens ChatRoomActivity.
 */
package com.dramelor.ziktalk2.global

import android.app.Activity
import android.widget.Toast
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket
import com.dramelor.ziktalk2.data.IdTicketUnixMillisPacket
import com.dramelor.ziktalk2.data.response.ChatListResponse
import com.dramelor.ziktalk2.data.response.custom.CustomResponse
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomActivity
import io.realm.Realm

object GlobalChat {
    fun updateChatRoom(data: ChatMessageData?) {
        if (data == null) return
        // executeTransaction runs synchronously on this thread, and use closes the Realm
        // afterwards. A null roomId makes the !! throw inside the transaction, which Realm cancels
        // before the exception propagates.
        Realm.getDefaultInstance().use { bgReam ->
            bgReam.executeTransaction(Realm.Transaction { realm ->
                val chatRoom = GlobalDB.findDBChatRoomInfo(realm, data.roomId!!)
                if (chatRoom != null) {
                    chatRoom.updateLastMessage(data)
                } else {
                    // Room is not stored locally yet: refresh the chat list from the server
                    val packet = IdTicketUnixMillisPacket(G.userId, G.ticket, GlobalDB.getChatRoomListLastUpdateTime(G.userId))
                    // The success handler only logs how many rooms came back, and null is passed
                    // as the error listener.
                    NexusAddress.getChatList(packet, OnResultListener<ChatListResponse> { response ->
                        ZLog.d("TAG", "chatListWithDefaultHandler : " + response.rooms.size)
                    }, null)
                }
            })
        }
    }

    fun startChat(activity: Activity, opponentId: String?, isDev: Boolean) {
        // A null or empty opponent id returns without a request or any user feedback.
        if (opponentId == null || opponentId.isEmpty()) return
        NexusAddress.getChatRoomInfo(IdTicketOtherIdPacket(G.userId, G.ticket, opponentId),
            OnResultListener<CustomResponse<ChatRoomInfo>> { response ->
                when (response.error) {
                    0 -> {
                        val chatRoom = response.value
                        chatRoom?.let { GlobalDB.addOrUpdateChatRoom(it) }
                        // The room is stored even if the activity is gone; navigation happens only
                        // when the activity is still usable and the response carried a room.
                        if (!Utils.isDestroyedOrDetached(activity) && chatRoom != null) {
                            ChatRoomActivity.start(activity, chatRoom.roomId, opponentId, isDev)
                        }
                    }
                    3 -> {
                        // Uses the application-wide G.context, so the toast does not depend on the
                        // activity; error codes other than 0 and 3 are ignored.
                        Toast.makeText(G.context, R.string.chat_start_error_3, Toast.LENGTH_LONG).show()
                    }
                    else -> {}
                }
            }, G.createErrorListener(activity))
    }
}
