/*
 * Mutable holder for id, ticket, postId, a contents list of arbitrary values, commentId and an Int
 * flags, where equals, hashCode and toString all cover the same six fields.
 */
package com.dramelor.ziktalk2.data

class CommentPacket2(
        var id: String? = null,
        var ticket: String? = null,
        var postId: String? = null,
        var contents: List<Any> = listOf(),
        var commentId: String? = null,
        var flags: Int = 0
) {
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CommentPacket2) {
            if (id != other.id) return false
            if (ticket != other.ticket) return false
            if (postId != other.postId) return false
            // List equality compares elements in order using each element's own equals, so ["a",
            // 1] differs from [1, "a"].
            if (contents != other.contents) return false
            if (commentId != other.commentId) return false
            if (flags != other.flags) return false
        } else
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (postId?.hashCode() ?: 0)
        // contents is non-null, so it always contributes its list hash, and the default empty list
        // hashes to 1.
        result = 31 * result + contents.hashCode()
        result = 31 * result + (commentId?.hashCode() ?: 0)
        result = 31 * result + flags
        return result
    }

    override fun toString(): String {
        return "CommentPacket2(id=$id, ticket=$ticket, postId=$postId, contents=$contents, commentId=$commentId, flags=$flags)"
    }


}
