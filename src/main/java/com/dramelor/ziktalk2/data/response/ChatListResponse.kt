package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.ChatRoomInfo

/**
 * 채팅방 목록 응답
 * [error, unixMillis, rooms]
 */
data class ChatListResponse(
    val error: Int = 0,
    val unixMillis: Long = 0,
    val rooms: List<ChatRoomInfo> = listOf()
)
