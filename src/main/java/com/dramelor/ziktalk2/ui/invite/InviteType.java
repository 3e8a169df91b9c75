/*
 * Two invite kinds, each carrying a fixed integer code, 0 or 1, returned by getCode.
 */
package com.dramelor.ziktalk2.ui.invite;

public enum InviteType {
    CONTENT(0),
    PHONE_INFO(1);

    private final int code;

    InviteType(final int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
