/*
 * Describes a comment-type notification with names, an image string, follower, post, comment and
 * commenter ids and the text, all nullable. equals compares all eight fields in declaration order
 * and stops at the first mismatch. hashCode folds the same eight fields with multiplier 31,
 * keeping the two consistent. toString spells out every field, including the private fname and
 * followerId.
 */
package com.dramelor.ziktalk2.data

class NotificationCommentTypeData   (
    val name: String? = null,
    private val fname: String? = null,
    val img: String? = null,
    private val followerId: String? = null,
    val postId: String? = null,
    val commentId: String? = null,
    val commentatorId: String? = null,
    val text: String? = null
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is NotificationCommentTypeData) return false

        val that = o as NotificationCommentTypeData?

        if (if (name != null) name != that!!.name else that!!.name != null) return false
        if (if (fname != null) fname != that.fname else that.fname != null)
            return false
        if (if (img != null) img != that.img else that.img != null) return false
        if (if (followerId != null)
                followerId != that.followerId
            else
                that.followerId != null
        )
            return false
        if (if (postId != null) postId != that.postId else that.postId != null)
            return false
        if (if (commentId != null)
                commentId != that.commentId
            else
                that.commentId != null
        )
            return false
        if (if (commentatorId != null)
                commentatorId != that.commentatorId
            else
                that.commentatorId != null
        )
            return false
        return if (text != null) text == that.text else that.text == null

    }

    override fun hashCode(): Int {
        // Null fields add 0, so an instance with only text set hashes to text.hashCode(), because
        // the seven zeros before it stay zero after each multiply by 31.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (fname?.hashCode() ?: 0)
        result = 31 * result + (img?.hashCode() ?: 0)
        result = 31 * result + (followerId?.hashCode() ?: 0)
        result = 31 * result + (postId?.hashCode() ?: 0)
        result = 31 * result + (commentId?.hashCode() ?: 0)
        result = 31 * result + (commentatorId?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationCommentTypeData(" +
                "name=" + name +
                ", fname=" + fname +
                ", img=" + img +
                ", followerId=" + followerId +
                ", postId=" + postId +
                ", commentId=" + commentId +
                ", commentatorId=" + commentatorId +
                ", text=" + text +
                ")"
    }
}
