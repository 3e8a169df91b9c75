/*
 * Logs the message of a failed chat send under the ChatRoomFragment tag and does nothing else.
 */
package com.dramelor.ziktalk2.ui.chat.room

import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.nexus.callback.OnResultListener

internal object SendChattingFailureListener : OnResultListener<Throwable> {
    override fun onResult(result: Throwable) {
        ZLog.e("ChatRoomFragment", "sendChatting failed : ${result.message}")
    }
}
