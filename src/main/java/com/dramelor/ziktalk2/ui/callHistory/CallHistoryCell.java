/*
 * Two cell kinds, DATE and USER, carrying the ints 0 and 1 that getValue returns.
 */
package com.dramelor.ziktalk2.ui.callHistory;

public enum CallHistoryCell {
    DATE(0),
    USER(1);

    private final int value;

    CallHistoryCell(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
