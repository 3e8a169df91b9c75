/*
 * Four cell kinds carrying integer codes 0 through 3 in declaration order, read back through
 * getCode.
 */
package com.dramelor.ziktalk2.ui.people.created.cells;

public enum PeopleCellType {
    CELL_LESSON(0),CELL_SPEAKS(1),CELL_ONLINE_USER(2),CELL_USER(3);

    private final int code;

    PeopleCellType(int code) {
        this.code = code;
    }

    public final int getCode(){ return this.code; }
}
