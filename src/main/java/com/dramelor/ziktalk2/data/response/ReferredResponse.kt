/*
 * Carries a referral reply: two private counts, a profile, an earned amount, and an error code
 * with message; equality and hashing cover all six fields.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData

import org.apache.commons.lang3.builder.ToStringBuilder

class ReferredResponse(private val before: Int = 0,
                       private val after: Int = 0,
                       val profile: UserProfileData? = null,
                       val earned: Double = 0.0,
                       val error: Int = 0,
                       private val errMsg: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReferredResponse) return false
        // earned is compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, matching
        // the bit-based hash below.
        return before == other.before && after == other.after && profile == other.profile && earned.compareTo(other.earned) == 0 && error == other.error && errMsg == other.errMsg
    }

    override fun hashCode(): Int {
        var result = before
        result = 31 * result + after
        result = 31 * result + (profile?.hashCode() ?: 0)
        val temp = java.lang.Double.doubleToLongBits(earned)
        // Folds the 64 bits into 32 by xoring the high half onto the low half, as Double.hashCode
        // does.
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + error
        result = 31 * result + (errMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
