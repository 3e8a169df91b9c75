/*
 * Lists the reasons a call can drop, each paired with a numeric code from 1 to 10. Every
 * constant's code equals its ordinal plus one.
 */
package com.dramelor.ziktalk2.ui.enums;

public enum DropReason {
    PushLateOrFailed(1),
    OtherDropped(2),
    ConversationStopped(3),
    OtherCallDenied(4),
    General(5),
    TimeOver(6),
    OtherNotResponsive(7),
    Force(8),
    DropIncoming(9),
    Permission(10);

    DropReason(int code) {
        this.code = code;
    }
    private final int code;

    public final int getCode() {
        return code;
    }
}
