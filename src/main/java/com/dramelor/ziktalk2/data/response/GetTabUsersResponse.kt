/*
 * Wraps two nested user responses, either of which may be null, beside this response's own error
 * code and message.
 */
package com.dramelor.ziktalk2.data.response

import org.apache.commons.lang3.builder.ToStringBuilder

data class GetTabUsersResponse(
    val onlineAll: GetUsersResponse? = null,
    val users: GetUsersResponse? = null,
    val error: Int = 0,  // 오류코드(0=오류없음)
    private val errMsg: String? = null  // 오류문
) {
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

}
