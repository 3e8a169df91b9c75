/*
 * Carries a lesson start reply: a private id, a lesson id, an entry, a private tutor array, an
 * error code and a private message. All six take part in equality and hashing, and the private
 * ones still show up in the reflective toString.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData

import org.apache.commons.lang3.builder.ToStringBuilder

class StartLessonResponse(private val id: String? = null,
                          val lessonId: String? = null,
                          val entry: String? = null,
                          private val tutors: Array<UserProfileData>? = null,
                          val error: Int = 0,
                          private val errMsg: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StartLessonResponse) return false
        return id == other.id && lessonId == other.lessonId && entry == other.entry && tutors == other.tutors && error == other.error && errMsg == other.errMsg
    }

    override fun hashCode(): Int {
        // The chain starts from id, so a null id starts it at 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (lessonId?.hashCode() ?: 0)
        result = 31 * result + (entry?.hashCode() ?: 0)
        // The tutor array is hashed by its element contents, so a null array adds 0 and an empty
        // one adds 1 before the next multiply.
        result = 31 * result + (tutors?.contentHashCode() ?: 0)
        result = 31 * result + error
        result = 31 * result + (errMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
