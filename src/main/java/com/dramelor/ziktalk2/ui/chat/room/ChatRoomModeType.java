/*
 * Chat room modes NORMAL, AUDIO and CORRECTION, carrying the ints 0, 1 and 2 through getValue.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public enum ChatRoomModeType {
    NORMAL(0),
    AUDIO(1),
    CORRECTION(2);

    private final int value;

    ChatRoomModeType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
