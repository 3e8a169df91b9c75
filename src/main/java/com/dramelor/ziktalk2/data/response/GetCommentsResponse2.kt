/*
 * Carries a list of comments, with len counting how many were read, plus an error code and an
 * optional message.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.CommentData2
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * 댓글 목록 응답 2
 * comments(comment data list), len(읽은 갯수)
 */
data class GetCommentsResponse2(
    val comments: List<CommentData2> = listOf(),
    val len: Int = 0,
    val error: Int = 0,
    val errMsg: String? = null
) {
    /**
     * Prints all fields through reflection.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
