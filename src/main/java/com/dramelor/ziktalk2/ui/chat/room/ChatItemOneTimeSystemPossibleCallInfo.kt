/*
 * A chat item with its own type that carries only a title string.
 */
package com.dramelor.ziktalk2.ui.chat.room

open class ChatItemOneTimeSystemPossibleCallInfo(val title: String) : ChatItemInfo() {
}
