/*
 * Stateless RegisterFollowInfo subclass adding no fields or behavior.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow;

public class RegisterFollowHeadContentInfo extends RegisterFollowInfo {
    /* Constructor */
    public RegisterFollowHeadContentInfo() {
        super();
    }
}
