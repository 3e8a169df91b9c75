/*
 * Carries a single comment and its id, plus an error code and an optional error message.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.CommentData2
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * 댓글 응답
 * comment(1개의 댓글 정보)
 */
data class CommentResponse(
    val commentId: String? = null,
    val comment: CommentData2? = null,
    val error: Int = 0,
    val errMsg: String? = null
) {
    /**
     * Builds the string by reflection over the declared fields.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
