// Stand-in for Braintree's PayPal checkout (a payment service): the checkout answers unpaid (cancelled) unless a test approves it.
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalRequest;

public class PayPal {
    /** Braintree's request code for PayPal, reported to cancel listeners. */
    public static final int REQUEST_CODE = 13591;

    /** Opens PayPal's checkout for the amount; its outcome reaches the fragment's listeners. */
    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        // The request goes unread; only approveNextCheckout decides the outcome.
        fragment.checkout(request);
    }
}
