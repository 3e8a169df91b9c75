package com.dramelor.ziktalk2.enums;

/**
 * Each permission has its own code, 300 to 303, taken from getValue() rather than ordinal().
 */
public enum RequestPermission {

    READ_EXTERNAL_STORAGE(300),
    WRITE_EXTERNAL_STORAGE(301),
    CAMERA(302),
    RECORD_AUDIO(303);

    //region 필드
    private final int value;
    //endregion 필드

    //region 생성관련
    RequestPermission(int value) {

        this.value = value;
    }
    //endregion 생성관련

    public final int getValue() {

        return this.value;
    }
}
