/*
 * Stateless ProfileEditInfo subclass, told apart only by its type.
 */
package com.dramelor.ziktalk2.ui.profileEdit.data;

public class ProfileEditSeparatorInfo extends ProfileEditInfo {

    public ProfileEditSeparatorInfo() {
        super();
    }
}
