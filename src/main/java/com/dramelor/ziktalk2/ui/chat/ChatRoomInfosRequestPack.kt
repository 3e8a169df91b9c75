/*
 * Holds one reusable ChatGetMessagesPacket plus paging state for a room. requestMessages copies
 * the user id and ticket from G, sets the room and count, and then calls resetPaging. resetPaging
 * sets the top message id and clears requesting and lastMessageId.
 */
package com.dramelor.ziktalk2.ui.chat

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.ChatGetMessagesPacket

class ChatRoomInfosRequestPack {
    companion object {
        var enabled = false
    }

    var requesting = false
    var lastMessageId: Long = 0
    var finished = false
    val packet = ChatGetMessagesPacket()

    fun requestMessages(roomId: String, count: Int, messageIdTop: Int = -1) {
        packet.id = G.userId
        packet.ticket = G.ticket
        packet.roomId = roomId
        packet.count = count
        resetPaging(messageIdTop)
    }

    fun resetPaging(messageIdTop: Int = -1) {
        packet.messageIdTop = messageIdTop
        requesting = false
        lastMessageId = 0
    }
}
