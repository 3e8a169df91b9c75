/*
 * Modes for requests above, SCROLL, LAST_READ and REBUILD, numbered 0 to 2 in declaration order by
 * getValue.
 */
package com.dramelor.ziktalk2.ui.chat.room;

 public enum ChatRoomRequestAboveModeType {
    SCROLL(0),
    LAST_READ(1),
    REBUILD(2);

    private final int value;

    ChatRoomRequestAboveModeType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
