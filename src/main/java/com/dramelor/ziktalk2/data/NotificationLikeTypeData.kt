/*
 * Value holder for a like-type notification: name, fname, img, postId and uid, all nullable.
 * equals compares the five fields in order and stops at the first mismatch. hashCode combines them
 * with multiplier 31 and counts null as 0, so equal instances hash alike.
 */
package com.dramelor.ziktalk2.data

class NotificationLikeTypeData(
    val name: String? = null,
    private val fname: String? = null,
    val img: String? = null,
    val postId: String? = null,
    val uid: String? = null
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is NotificationLikeTypeData) return false

        val that = o as NotificationLikeTypeData?

        if (if (name != null) name != that!!.name else that!!.name != null) return false
        if (if (fname != null) fname != that.fname else that.fname != null)
            return false
        if (if (img != null) img != that.img else that.img != null) return false
        if (if (postId != null) postId != that.postId else that.postId != null)
            return false
        // The final field decides the result directly: two null uids match, while a null against a
        // set uid does not.
        return if (uid != null) uid == that.uid else that.uid == null

    }

    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (fname?.hashCode() ?: 0)
        result = 31 * result + (img?.hashCode() ?: 0)
        result = 31 * result + (postId?.hashCode() ?: 0)
        result = 31 * result + (uid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationLikeTypeData(" +
                "name=" + name +
                ", fname=" + fname +
                ", img=" + img +
                ", postId=" + postId +
                ", uid=" + uid +
                ")"
    }
}
