// Stand-in for Braintree's listener interfaces (com.braintreepayments.api.interfaces, a payment service's SDK).
package com.braintreepayments.api.interfaces

import com.braintreepayments.api.models.PaymentMethodNonce

interface BraintreeListener

fun interface PaymentMethodNonceCreatedListener : BraintreeListener {
    fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce)
}

fun interface BraintreeCancelListener : BraintreeListener {
    fun onCancel(requestCode: Int)
}

fun interface BraintreeErrorListener : BraintreeListener {
    fun onError(error: Exception?)
}
