/*
 * Two item kinds, HEAD_CONTENT and USER, mapped to integer codes 0 and 1 through getCode.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow;

public enum RegisterFollowItemType {
    HEAD_CONTENT(0),USER(1);

    private final int code;

    RegisterFollowItemType(int code) {
        this.code = code;
    }

    public final int getCode(){return code;}

}
