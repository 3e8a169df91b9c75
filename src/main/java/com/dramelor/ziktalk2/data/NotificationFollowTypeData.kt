/*
 * Value holder for a follow-type notification: name, fname, img and followerId, all nullable.
 * equals and hashCode both use all four fields, treating two nulls as equal and hashing null as 0.
 * toString prints each field, including the private fname.
 */
package com.dramelor.ziktalk2.data

class NotificationFollowTypeData(
    val name: String? = null,
    private val fname: String? = null,
    val img: String? = null,
    val followerId: String? = null
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is NotificationFollowTypeData) return false

        val that = o as NotificationFollowTypeData?

        if (if (name != null) name != that!!.name else that!!.name != null) return false
        if (if (fname != null) fname != that.fname else that.fname != null)
            return false
        if (if (img != null) img != that.img else that.img != null) return false
        return if (followerId != null)
            followerId == that.followerId
        else
            that.followerId == null

    }

    override fun hashCode(): Int {
        // For name "a" with the rest null, the hash is 97 times 31 cubed, 2889727, because each
        // later null field only multiplies by 31 and adds 0.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (fname?.hashCode() ?: 0)
        result = 31 * result + (img?.hashCode() ?: 0)
        result = 31 * result + (followerId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationFollowTypeData(" +
                "name=" + name +
                ", fname=" + fname +
                ", img=" + img +
                ", followerId=" + followerId +
                ")"
    }
}
