/*
 * Image screen modes, each carrying a fixed int code from 0 to 5 in declaration order, returned by
 * getValue.
 */
package com.dramelor.ziktalk2.enums;

public enum ImageModeType {

    REGISTER_PROFILE_PHOTO(0),
    UPDATE_PROFILE_PHOTO(1),
    MAIN_IMAGE(2),
    VERIFICATION(3),
    WRITE_POST(4),
    POST_DETAIL(5);

    //region 필드
    private final int value;
    //endregion 필드

    //region 생성관련
    ImageModeType(int value) {

        this.value = value;
    }
    //endregion 생성관련

    public final int getValue() {

        return this.value;
    }
}
