/*
 * Status values ONLINE, BUSY, IMPOSSIBLE and NO_INFO, numbered 0 to 3 in order through getValue.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public enum ChatRoomCallOtherStatusType {
    ONLINE(0),
    BUSY(1),
    IMPOSSIBLE(2),
    NO_INFO(3);

    private final int value;

    ChatRoomCallOtherStatusType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
