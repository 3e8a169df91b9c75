// Stand-in for Braintree's PayPalRequest (a payment service's SDK): what a PayPal checkout asks for.
package com.braintreepayments.api.models;

public class PayPalRequest {
    private final String amount;
    private String currencyCode, intent = "authorize";
    private boolean offerCredit;

    public PayPalRequest(String amount) { this.amount = amount; }

    public PayPalRequest currencyCode(String currencyCode) { this.currencyCode = currencyCode; return this; }

    public PayPalRequest intent(String intent) { this.intent = intent; return this; }

    public PayPalRequest offerCredit(boolean offerCredit) { this.offerCredit = offerCredit; return this; }

    /**
     * The SDK's PayPalRequest reads these values back through getters. This stub shows them only
     * in this text.
     */
    @Override
    public String toString() { return amount + " " + currencyCode + " (" + intent + (offerCredit ? ", credit" : "") + ")"; }
}
