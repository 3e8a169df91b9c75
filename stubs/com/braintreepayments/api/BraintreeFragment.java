// Stand-in for Braintree's BraintreeFragment (a payment service's SDK): holds the listeners and delivers a checkout's outcome; nothing is paid unless a test approves it.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BraintreeFragment {
    /** Set by a test: the next checkout is approved by the buyer. */
    public static boolean approveNextCheckout;

    private final List<BraintreeListener> listeners = new ArrayList<>();
    private final String authorization;

    private BraintreeFragment(String authorization) { this.authorization = authorization; }

    /** The authorization (client token or tokenization key) is kept as given. */
    public static BraintreeFragment newInstance(Activity activity, String authorization) {
        // Only a missing activity or a null or empty authorization is refused here; Braintree's
        // newInstance also parses the authorization and refuses a malformed one with its checked
        // InvalidArgumentException.
        if (activity == null || authorization == null || authorization.isEmpty()) throw new IllegalArgumentException("Authorization provided is invalid");
        return new BraintreeFragment(authorization);
    }

    public <T extends BraintreeListener> void addListener(T listener) { if (listener != null) listeners.add(listener); }

    public <T extends BraintreeListener> void removeListener(T listener) { listeners.remove(listener); }

    /** The buyer returns from the checkout: with a nonce when approved, else cancelled. */
    void checkout(PayPalRequest request) {
        final boolean approved = approveNextCheckout;
        approveNextCheckout = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BraintreeListener l : new ArrayList<>(listeners)) {
                if (approved && l instanceof PaymentMethodNonceCreatedListener)
                    ((PaymentMethodNonceCreatedListener) l).onPaymentMethodNonceCreated(new PaymentMethodNonce(UUID.randomUUID().toString()));
                if (!approved && l instanceof BraintreeCancelListener) ((BraintreeCancelListener) l).onCancel(PayPal.REQUEST_CODE);
            }
        });
    }
}
