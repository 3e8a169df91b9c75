/*
 * Four modes for requests below, SCROLL, LINK_FORCE_BOTTOM, LINK_CONDITION_BOTTOM and ADDITIONAL,
 * numbered 0 to 3 by getValue.
 */
package com.dramelor.ziktalk2.ui.chat.room;

 public enum ChatRoomRequestBelowModeType {
    SCROLL(0),
    LINK_FORCE_BOTTOM(1),
    LINK_CONDITION_BOTTOM(2),
    ADDITIONAL(3);

    private final int value;

    ChatRoomRequestBelowModeType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
