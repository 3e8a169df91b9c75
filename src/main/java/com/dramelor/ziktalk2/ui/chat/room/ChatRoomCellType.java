/*
 * Nine chat room cell kinds numbered 0 to 8 by getValue; MINE, OTHER and OTHER_PHOTO share their
 * numbers with ChatRoomChatMessageUIType.
 */
package com.dramelor.ziktalk2.ui.chat.room;

public enum ChatRoomCellType {
    MINE(0),
    OTHER(1),
    OTHER_PHOTO(2),
    DATE_SEPARATOR(3),
    TYPING_OTHER(4),
    LAST_READ_MARK(5),
    ONE_TIME_SYSTEM_POSSIBLE_CALL(6),
    LOADING(7),
    TOP_SPACE(8);

    private final int value;

    ChatRoomCellType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
