/*
 * A chat item for a loading row, with a mutable loading flag that starts false.
 */
package com.dramelor.ziktalk2.ui.chat.room

open class ChatItemLoadingInfo(val position: Int, var loading: Boolean = false) : ChatItemInfo()
