package com.dramelor.ziktalk2.enums;

public enum PayoutCryptoCurrencyType {

    /**
     * NONE uses -1 so that the real currencies keep numbers from 0 upward.
     */
    NONE(-1),
    BITCOIN(0),
    ETHEREUM(1),
    EOS(2);

    //region 필드
    private final int value;
    //endregion 필드

    //region 생성관련
    PayoutCryptoCurrencyType(int value) {

        this.value = value;
    }
    //endregion 생성관련

    public final int getValue() {

        return this.value;
    }
}
