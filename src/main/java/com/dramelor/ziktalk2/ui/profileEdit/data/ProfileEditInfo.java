/*
 * Empty base class for the profile-edit info types; holds no state.
 */
package com.dramelor.ziktalk2.ui.profileEdit.data;

public class ProfileEditInfo {
    public ProfileEditInfo() {
        super();
    }
}
