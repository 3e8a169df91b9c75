/*
 * Pays for an item through a PayPal hosted-button form loaded in a WebView. The caller must put a
 * serializable ItemInfo2 under "ARG_ITEM". onCreate POSTs the button id and G.userId to the form.
 * The WebViewClient then checks each finished page load against a fixed success URL. On a match it
 * opens PurchaseCompleteActivity and closes this screen.
 */
package com.dramelor.ziktalk2.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.ItemInfo2
import com.dramelor.ziktalk2.nexus.type.NexusType
import kotlinx.android.synthetic.main.activity_buy_paypal_web.*
import java.nio.charset.Charset

class BuyPaypalWebActivity : AppCompatActivity() {

    private fun isPurchaseSuccessUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return uri.scheme.equals("https", ignoreCase = true)
                && uri.host.equals("server2.shop.example", ignoreCase = true)
                && uri.port == 47115
                && uri.path?.trimEnd('/') == "/paypal_purchase_success"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ZLog.d("BuyPaypalWebActivity", "onCreate")
        setContentView(R.layout.activity_buy_paypal_web)
        // Throws if the extra is missing or is not an ItemInfo2.
        val itemInfo = intent.getSerializableExtra("ARG_ITEM") as ItemInfo2
        uiPaymentWeb.webViewClient = object:WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                ZLog.d("BuyPaypalWebActivity", "onPageFinished : url="+url)
                // Success is detected only after the success page has finished loading. finish()
                // removes this screen, so pressing back does not return to the payment page.
                if (isPurchaseSuccessUrl(url)) {
                    startActivity(Intent(this@BuyPaypalWebActivity, PurchaseCompleteActivity::class.java))
                    finish()
                }
            }
        }
        uiPaymentWeb.settings.javaScriptEnabled = true

        // Builds a form body. The "custom" field carries the current user id, which the form
        // passes through together with the payment.
        val postData = try {
            ("cmd=_s-xclick"
                + "&hosted_button_id=" + itemInfo.paypalId
                + "&custom=" + G.userId).toByteArray(Charset.forName("UTF-8"));
        } catch (e:Exception) {
            e.printStackTrace()
            null
        }
        uiPaymentWeb.postUrl(NexusType.server("https://www.paypal.com/cgi-bin/webscr"), postData!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
