/*
 * Wraps a PostData result with an error code and message, giving value equality over all three
 * fields, including the private errMsg.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.PostData

import org.apache.commons.lang3.builder.ToStringBuilder

class PostResponse(var post: PostData? = null,
                   val error: Int = 0,
                   private val errMsg: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostResponse) return false
        return post == other.post && error == other.error && errMsg == other.errMsg
    }

    override fun hashCode(): Int {
        // Null fields add 0, and each step multiplies by 31 before adding the next field, so field
        // order changes the hash.
        var result = post?.hashCode() ?: 0
        result = 31 * result + error
        result = 31 * result + (errMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
