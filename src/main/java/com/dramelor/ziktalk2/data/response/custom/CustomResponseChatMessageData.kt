/*
 * Reply pairing a non-null error code, default 0, with an optional chat message.
 */
package com.dramelor.ziktalk2.data.response.custom

import com.dramelor.ziktalk2.data.ChatMessageData

data class CustomResponseChatMessageData (
    val error: Int = 0,
    val value: ChatMessageData? = null
)
