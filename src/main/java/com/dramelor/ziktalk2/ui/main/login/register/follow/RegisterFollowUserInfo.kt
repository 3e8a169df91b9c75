/*
 * Wraps one recommended user's profile as a list entry that RegisterFollowAdapter shows as a user
 * row.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow

import com.dramelor.ziktalk2.data.UserProfileData

open class RegisterFollowUserInfo(val userProfileData: UserProfileData) : RegisterFollowInfo()
