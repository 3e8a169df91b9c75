/*
 * Holds a batch of posts with an error code, where 0 means no error, and optional error text.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.PostData
import org.apache.commons.lang3.builder.ToStringBuilder

data class GetPostsResponse(
    val pin: String? = null,
    val more: Int = 0,
    var posts: List<PostData> = emptyList(),
    val error: Int = 0,  // 오류코드(0=오류없음)
    private val errMsg: String? = null  // 오류문
) {
    /**
     * Reflection-based output also lists the private errMsg field.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
