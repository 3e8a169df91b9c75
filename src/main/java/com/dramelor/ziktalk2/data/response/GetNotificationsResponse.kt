package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.NotificationData
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * 알림 목록 응답
 * notifications(notification data list), pin(다음 읽기를 위한 index)
 */
data class GetNotificationsResponse(
    val notifications: List<NotificationData>? = null,
    val pin: String? = null, // 다음 읽기를 위한 index
    val error: Int = 0,
    val errMsg: String? = null
) {
    /**
     * Unlike the other lists here, notifications defaults to null; reflection prints it as <null>.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
