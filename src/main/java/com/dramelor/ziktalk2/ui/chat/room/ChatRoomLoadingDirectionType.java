/*
 * Two loading directions, ABOVE as 0 and BELOW as 1, with the number exposed by getValue.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public enum ChatRoomLoadingDirectionType {
    ABOVE(0),
    BELOW(1);

    private final int value;

    ChatRoomLoadingDirectionType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
