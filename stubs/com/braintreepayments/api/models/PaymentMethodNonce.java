// Stand-in for Braintree's PaymentMethodNonce (a payment service's SDK): the one-time reference to an approved payment.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) { this.nonce = nonce; }

    public String getNonce() { return nonce; }
}
