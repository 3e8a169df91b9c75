/*
 * Starts a one-time PayPal payment through the Braintree SDK as soon as the activity is created.
 * onCreate builds a BraintreeFragment attached to this activity and registers nonce, cancel and
 * error listeners on it. Only then does it send a request for 0.1 USD with the authorize intent.
 * Every outcome, including the result delivered to onActivityResult, is only written to the log.
 * Nothing is passed back to the caller, and the activity does not close itself.
 */
package com.dramelor.ziktalk2.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.dramelor.ziktalk2.andre.ZLog

class BuyPaypalExpressActivity : AppCompatActivity() {
    /**
     * Null until onCreate builds it, and stays null if BraintreeFragment.newInstance throws.
     */
    private var braintreeFragment: BraintreeFragment? = null

    /**
     * Passes the result to the superclass and then only logs the codes. The payment outcome
     * reaches this activity through the listeners added in onCreate.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        ZLog.d("BuyPaypalExpressActivity", "onActivityResult : requestCode="+requestCode+", resultCode="+resultCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ZLog.d("BuyPaypalExpressActivity", "onCreate")
        // If newInstance throws, the message is logged and the field stays null, so no listener is
        // added and no payment is requested.
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, "eyJ2ZXJzaW9uIjoyLCJhdXRob3JpemF0aW9uRmluZ2VycHJpbnQiOiI3OThjYzE3Mzk4MjJkMTcxN2Y4MGFmZmIxZDBlOWVjMzFiMTc0NDhkYjg0YmFlOTg0ZmY2YmJhMjE0YzNiZjk1fGNsaWVudF9pZD1jbGllbnRfaWQkcHJvZHVjdGlvbiRkdHh0bWgzeGhxeHoyOTU3XHUwMDI2Y3JlYXRlZF9hdD0yMDE3LTExLTE2VDIzOjE1OjIxLjM0NDczMTQ0NiswMDAwXHUwMDI2bWVyY2hhbnRfaWQ9ZzZjNDljMmR6dHBtbXp3NiIsImNvbmZpZ1VybCI6Imh0dHBzOi8vYXBpLmJyYWludHJlZWdhdGV3YXkuY29tOjQ0My9tZXJjaGFudHMvZzZjNDljMmR6dHBtbXp3Ni9jbGllbnRfYXBpL3YxL2NvbmZpZ3VyYXRpb24iLCJjaGFsbGVuZ2VzIjpbXSwiZW52aXJvbm1lbnQiOiJwcm9kdWN0aW9uIiwiY2xpZW50QXBpVXJsIjoiaHR0cHM6Ly9hcGkuYnJhaW50cmVlZ2F0ZXdheS5jb206NDQzL21lcmNoYW50cy9nNmM0OWMyZHp0cG1tenc2L2NsaWVudF9hcGkiLCJhc3NldHNVcmwiOiJodHRwczovL2Fzc2V0cy5icmFpbnRyZWVnYXRld2F5LmNvbSIsImF1dGhVcmwiOiJodHRwczovL2F1dGgudmVubW8uY29tIiwiYW5hbHl0aWNzIjp7InVybCI6Imh0dHBzOi8vY2xpZW50LWFuYWx5dGljcy5icmFpbnRyZWVnYXRld2F5LmNvbS9nNmM0OWMyZHp0cG1tenc2In0sInRocmVlRFNlY3VyZUVuYWJsZWQiOmZhbHNlLCJwYXlwYWxFbmFibGVkIjp0cnVlLCJwYXlwYWwiOnsiZGlzcGxheU5hbWUiOiJGcm9udHkgSW5jIiwiY2xpZW50SWQiOiJBZHh2MXlaTEwzNHpsX0JSdnAzRDdHeFN1U0wxVkE0QkNjdFN3a3FsVXhXYm8zRUlMdDN6a2gwc0VRNkJ4TlBHTlQyWldZX3hjMzA2dy0yUiIsInByaXZhY3lVcmwiOiJodHRwczovL2V4YW1wbGUuY29tIiwidXNlckFncmVlbWVudFVybCI6Imh0dHBzOi8vZXhhbXBsZS5jb20iLCJiYXNlVXJsIjoiaHR0cHM6Ly9hc3NldHMuYnJhaW50cmVlZ2F0ZXdheS5jb20iLCJhc3NldHNVcmwiOiJodHRwczovL2NoZWNrb3V0LnBheXBhbC5jb20iLCJkaXJlY3RCYXNlVXJsIjpudWxsLCJhbGxvd0h0dHAiOmZhbHNlLCJlbnZpcm9ubWVudE5vTmV0d29yayI6ZmFsc2UsImVudmlyb25tZW50IjoibGl2ZSIsInVudmV0dGVkTWVyY2hhbnQiOmZhbHNlLCJicmFpbnRyZWVDbGllbnRJZCI6IkFSS3JZUkRoM0FHWER6VzdzT18zYlNrcS1VMUM3SEdfdVdOQy16NTdMallTRE5VT1NhT3RJYTlxNlZwVyIsImJpbGxpbmdBZ3JlZW1lbnRzRW5hYmxlZCI6dHJ1ZSwibWVyY2hhbnRBY2NvdW50SWQiOiJVU0QiLCJjdXJyZW5jeUlzb0NvZGUiOiJVU0QifSwibWVyY2hhbnRJZCI6Imc2YzQ5YzJkenRwbW16dzYiLCJ2ZW5tbyI6Im9mZiJ9")
        } catch (e:Exception) {
            ZLog.e("BuyPaypalExpressActivity", e.message)
        }
        // The listeners are added before requestOneTimePayment, so the callbacks that the request
        // triggers already have a receiver.
        braintreeFragment?.let { fta ->
            fta.addListener(PaymentMethodNonceCreatedListener { paymentMethodNonce: PaymentMethodNonce ->
                ZLog.d("BuyPaypalExpressActivity", "onPaymentMethodNonceCreated : "+paymentMethodNonce.nonce)
            })
            // Runs when the user leaves the PayPal flow without paying. Only the request code is
            // logged.
            fta.addListener(BraintreeCancelListener { requestCode: Int ->
                ZLog.d("BuyPaypalExpressActivity", "onCancel : requestCode="+requestCode)
            })
            // Assumes the SDK always passes a non-null exception here.
            fta.addListener(BraintreeErrorListener { error: Exception? ->
                ZLog.e("BuyPaypalExpressActivity", error!!.message)
            })
            // The amount is given as a decimal string and is read in the currency set on the next
            // line, so the charge is 0.1 USD.
            val payPalRequest = PayPalRequest("0.1")
            payPalRequest.currencyCode("USD")
            // With "authorize" the payment is authorized rather than captured straight away.
            payPalRequest.intent("authorize")
            payPalRequest.offerCredit(false)
            PayPal.requestOneTimePayment(fta, payPalRequest)
        }
    }

    /**
     * Returns true for every item, so every selection counts as handled; only the home item
     * navigates back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
