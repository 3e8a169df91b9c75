/*
 * Declares a view contract that takes a user id and exposes a SimpleUserProfileData.
 */
package com.dramelor.ziktalk2.ui.user;

import com.dramelor.ziktalk2.data.SimpleUserProfileData;

public interface SimpleUserViewBase {

    void setUserId(String userId);

    SimpleUserProfileData getSimpleProfileData();

}
