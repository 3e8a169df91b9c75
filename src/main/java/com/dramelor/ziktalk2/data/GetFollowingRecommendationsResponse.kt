/*
 * Holds a result with profiles and an error code; message is accepted but not stored, so toString
 * leaves it out.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class GetFollowingRecommendationsResponse (
    val profiles: List<UserProfileData> = emptyList(),
    val error: Int = 0,
    message: String? = null
) {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
