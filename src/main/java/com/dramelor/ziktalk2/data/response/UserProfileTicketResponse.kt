/*
 * Returns an optional profile and ticket string beside an error code, and toString prints every
 * field by reflection.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData
import org.apache.commons.lang3.builder.ToStringBuilder

data class UserProfileTicketResponse (
    val error: Int = 0,
    val profile:UserProfileData? = null,
    val ticket:String? = null
) {
    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
