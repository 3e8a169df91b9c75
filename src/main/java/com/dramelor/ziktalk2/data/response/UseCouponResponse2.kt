/*
 * Coupon-use reply with an error code, a Double amount and an optional profile.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData

data class UseCouponResponse2 (
    val error: Int = 0,
    val amount:Double = 0.0,
    val profile: UserProfileData? = null
)
