/*
 * Carries a list of user profiles as an open PeopleInfo subtype.
 */
package com.dramelor.ziktalk2.ui.people.created.cells

import com.dramelor.ziktalk2.data.UserProfileData

open class PeopleOnlineUserInfo(val profiles: List<UserProfileData>) : PeopleInfo()
