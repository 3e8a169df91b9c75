/*
 * Reports a consume result as amount, kind, a profile and a private subscription, with error 0
 * meaning success.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.data.UserProfileData

data class IabConsumeResponse2(
    val error: Int = 0,  // 0=오류없음
    val amount: Double = 0.0,
    val kind: String? = null,
    val profile: UserProfileData? = null,
    private val subscription: SubscriptionData? = null
)
