/*
 * Bundles an optional subscription and profile with an error code and message, each defaulting to
 * null or zero.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.data.UserProfileData
import org.apache.commons.lang3.builder.ToStringBuilder

data class SubscriptionUserProfileResponse (
    val subscription:SubscriptionData? = null,
    val profile:UserProfileData? = null,
    val error: Int = 0,
    val errMsg:String? = null
) {
    /**
     * Prints every field through reflection instead of the generated data-class form.
     */
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
