/*
 * Wraps user profile data that the adapter binds into its header view.
 */
package com.dramelor.ziktalk2.ui.person

import com.dramelor.ziktalk2.data.UserProfileData

class PersonProfileMainInfo(var mData: UserProfileData) : PersonProfileInfo() {

}
