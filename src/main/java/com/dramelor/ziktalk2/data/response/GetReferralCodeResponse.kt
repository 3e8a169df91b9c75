/*
 * Holds a referral code, a query code and the matching user profile, plus a reward amount and an
 * error code with text. Every field has a default, so an empty instance is valid.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData
import org.apache.commons.lang3.builder.ToStringBuilder

data class GetReferralCodeResponse(
    val profile: UserProfileData? = null, // pin에 해당하는 유저
    val code: String? = null,  // 추천코드
    val query: String? = null,  // 검색코드
    private val reward: Double = 0.0,  // 추천보상금
    val error: Int = 0,  // 오류코드(0=오류없음)
    private val errMsg: String? = null  // 오류문
) {
    /**
     * Built by reflection, so private reward and errMsg appear too.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

}
