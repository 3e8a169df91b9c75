/*
 * Mutable holder pairing a nullable string id with an integer count.
 */
package com.dramelor.ziktalk2.data.ui

data class ChatRoomTypingOtherUIInfo(var mId: String? = null, var mTypingOtherNumber: Int = 0)
