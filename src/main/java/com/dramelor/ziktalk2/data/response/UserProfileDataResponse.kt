/*
 * Wraps an optional user profile with an integer error code defaulting to zero.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.UserProfileData

data class UserProfileDataResponse (
    val error: Int = 0,
    val profile:UserProfileData? = null
)
