// Stand-in for PayPal's payment service (PayPal's Android SDK, a payment service): the app only stops it; it holds no payment.
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
