/*
 * A chat item that marks a date separator and carries its date text.
 */
package com.dramelor.ziktalk2.ui.chat.room

open class ChatItemDateSeparatorInfo(val date: String) : ChatItemInfo() {
}
