/*
 * Returns the updated like count with an error code and message.
 */
package com.dramelor.ziktalk2.data.response

import org.apache.commons.lang3.builder.ToStringBuilder

data class LikePostResponse(
    val likes: Int = 0,  // 좋아요수
    val error: Int = 0,  // 오류코드(0=오류없음)
    private val errMsg: String? = null  // 오류문
) {
    /**
     * Uses reflection so the private errMsg is printed as well.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
