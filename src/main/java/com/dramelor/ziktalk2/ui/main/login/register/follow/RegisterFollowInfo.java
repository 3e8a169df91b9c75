/*
 * Empty base class extended by RegisterFollowHeadContentInfo; holds no state.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow;

public class RegisterFollowInfo {
    public RegisterFollowInfo() {
        super();
    }
}
