/*
 * A chat item that wraps one message, with a mutable list position and an optional file that
 * defaults to null.
 */
package com.dramelor.ziktalk2.ui.chat.room

import com.dramelor.ziktalk2.data.ChatMessageData
import java.io.File

open class ChatItemMessageInfo(
    val chatMessageData: ChatMessageData,
    var position: Int,
    val file: File? = null
) : ChatItemInfo()
