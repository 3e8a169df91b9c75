package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.ChatMessageData

/**
 * 채팅방 메시지 목록 응답
 * [error, value, q, roomId]
 */
data class ChatGetMessagesResponse(
    val error: Int = 0,
    val value: List<ChatMessageData> = listOf(),
    val q: Int = 0,
    val roomId: String? = null
)
