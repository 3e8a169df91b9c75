/*
 * Three message layouts, MINE, OTHER and OTHER_PHOTO, numbered 0 to 2 like the matching
 * ChatRoomCellType values.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public enum ChatRoomChatMessageUIType {
    MINE(0),
    OTHER(1),
    OTHER_PHOTO(2);

    private final int value;

    ChatRoomChatMessageUIType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
