package com.dramelor.ziktalk2.enums;

/**
 * Keywords are lowercase and may be shortened, e.g. ETHEREUM maps to "eth".
 */
public enum PayoutMethodKeywordType {

    PAYPAL("paypal"),
    BITCOIN("bitcoin"),
    ETHEREUM("eth"),
    EOS("eos"),
    BANK("bank");

    //region 필드
    private final String value;
    //endregion 필드

    //region 생성관련
    PayoutMethodKeywordType(String value) {

        this.value = value;
    }
    //endregion 생성관련

    public final String getValue() {

        return this.value;
    }
}
