/*
 * Payment method kinds, each mapped to a short lowercase string code returned by getValue, for
 * example CREDIT_CARD to "card".
 */
package com.dramelor.ziktalk2.enums;

public enum MethodCodeType {

    IAB("iab"),
    CREDIT_CARD("card"),
    PAYPAL("paypal"),
    PHONE("phone"),
    WIRE_TRANSFER("trans"),
    V_BANK("vbank");

    //region 필드
    private final String value;
    //endregion 필드

    //region 생성관련
    MethodCodeType(String value) {

        this.value = value;
    }
    //endregion 생성관련

    public final String getValue() {

        return this.value;
    }
}
