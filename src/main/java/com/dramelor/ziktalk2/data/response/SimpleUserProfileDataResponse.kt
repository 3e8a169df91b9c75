/*
 * Pairs an error code with an optional SimpleUserProfileData, giving value equality over both
 * fields and a fixed-format toString.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.SimpleUserProfileData

class SimpleUserProfileDataResponse(
        val error: Int = 0,
        val profile: SimpleUserProfileData? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleUserProfileDataResponse) return false
        return error == other.error && profile == other.profile
    }

    override fun hashCode(): Int {
        var result = error
        // A null profile adds 0, so error 3 with no profile hashes to 31*3+0 = 93.
        result = 31 * result + (profile?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SimpleUserProfileDataResponse(error=$error, profile=$profile)"
    }
}
