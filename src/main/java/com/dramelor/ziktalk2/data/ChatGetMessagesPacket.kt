/*
 * Requests a room's messages by top message id and count, sent with id and ticket.
 */
package com.dramelor.ziktalk2.data

data class ChatGetMessagesPacket(
    var id: String? = null,
    var ticket: String? = null,
    var roomId: String? = null,
    var messageIdTop: Int = 0,
    var count: Int = 0
)
