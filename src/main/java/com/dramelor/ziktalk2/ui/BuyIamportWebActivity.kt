/*
 * Runs a payment inside a WebView: it POSTs a JSON request to the server, renders what comes back,
 * and then watches each navigation. Kind 0 pays for a subscription with the serialized
 * PurchaseSubscriptionPacket, and kind 1 buys a single item by id and payment method; the method
 * also picks the title. Reaching an order-complete URL swaps the WebView for a completion panel
 * whose OK button finishes the activity. Market and other app schemes are handed to external apps,
 * and the bare server address closes the screen. A loading indicator covers the page until shortly
 * after the first load finishes.
 */
package com.dramelor.ziktalk2.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.GetBuyHtmlPacket
import com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket
import com.dramelor.ziktalk2.enums.MethodCodeType
import com.dramelor.ziktalk2.nexus.type.NexusType
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.widget.AutoWebView
import com.wang.avi.AVLoadingIndicatorView
import java.net.URISyntaxException
import java.nio.charset.Charset

class BuyIamportWebActivity : AppCompatActivity(), View.OnClickListener {

    private var subscriptionPacket: PurchaseSubscriptionPacket? = null
    /**
     * Set on the first onPageFinished, so the indicator hide is scheduled only once even though
     * later redirects fire onPageFinished again.
     */
    private var pageLoaded = false

    override fun onClick(view: View?) {
        if (view === findViewById<Button>(R.id.uiOk)) {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ZLog.d("BuyImportWebActivity", "onCreate")
        setContentView(R.layout.activity_buy_iamport_web)

        pageLoaded = false
        findViewById<AVLoadingIndicatorView>(R.id.uiLoading).show()

        val webView = findViewById<View>(R.id.uiPaymentWeb) as AutoWebView
        webView.visibility = View.VISIBLE

        val holderComplete = findViewById<View>(R.id.uiHolderComplete) as LinearLayout
        holderComplete.visibility = View.INVISIBLE

        val kind = intent.getIntExtra("ARG_KIND", 0)
        val method = intent.getStringExtra("ARG_METHOD")
        // The extra is cast to a non-null type, so the intent must carry it for every kind, not
        // only kind 0.
        subscriptionPacket = intent.getSerializableExtra("ARG_DATA_FOR_SUBSCRIPTION") as PurchaseSubscriptionPacket

        var idForOneTimePurchase = intent.getStringExtra("ARG_ID_FOR_ONE_TIME_PURCHASE")
        // Titles are set only for the four known method codes, and any other value or none keeps
        // the layout's title.
        if (method == MethodCodeType.CREDIT_CARD.value) {
            val textViewTitle = findViewById<Bartender>(R.id.uiBar).findCachedView(R.id.uiTitle) as TextView
            textViewTitle.text = "신용카드 결제"
        } else if (method == MethodCodeType.PHONE.value) {
            val textViewTitle = findViewById<Bartender>(R.id.uiBar).findCachedView(R.id.uiTitle) as TextView
            textViewTitle.text = "휴대폰 소액 결제"
        } else if (method == MethodCodeType.WIRE_TRANSFER.value) {
            val textViewTitle = findViewById<Bartender>(R.id.uiBar).findCachedView(R.id.uiTitle) as TextView
            textViewTitle.text = "실시간 계좌이체"
        } else if (method == MethodCodeType.V_BANK.value) {
            val textViewTitle = findViewById<Bartender>(R.id.uiBar).findCachedView(R.id.uiTitle) as TextView
            textViewTitle.text = "무통장 입금"
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                ZLog.d("BuyImportWebActivity", "url=$url")

                if (!pageLoaded) {
                    pageLoaded = true
                    // Hides the indicator 1500 ms later, after checking that the activity was not
                    // destroyed or detached during the wait.
                    Utils.runOnUiThreadDelayed({
                        if (Utils.isDestroyedOrDetached(this@BuyIamportWebActivity)) {
                            return@runOnUiThreadDelayed
                        }

                        findViewById<AVLoadingIndicatorView>(R.id.uiLoading).smoothToHide()
                    }, 1500)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (view == null || url == null) {
                    // Returning false lets the WebView load the URL itself.
                    return false
                }

                ZLog.d("BuyImportWebActivity", "url=$url")

                val uri = Uri.parse(url)
                val scheme = uri.scheme
                val orderCompleteUrl = NexusType.ADDRESS.url + "/api/v0/order_complete_page"
                val httpOrderCompleteUrl = orderCompleteUrl.replace("https", "http")

                // Navigating back to the bare server address, with or without a trailing slash,
                // ends the payment screen, and every other URL goes through the checks below.
                if (url != NexusType.ADDRESS.url && url != NexusType.ADDRESS.url + "/") {
                    // These are prefix matches, so completion URLs followed by query parameters
                    // still count.
                    if (url.startsWith(httpOrderCompleteUrl) ||
                        url.startsWith(orderCompleteUrl) ||
                        url.startsWith("exampleapp://?imp_uid")) {
                        val web = findViewById<View>(R.id.uiPaymentWeb) as AutoWebView
                        web.visibility = View.INVISIBLE

                        val holderComplete = findViewById<View>(R.id.uiHolderComplete) as LinearLayout
                        holderComplete.visibility = View.VISIBLE

                        // Returning true stops the WebView from loading the completion URL and
                        // leaves the native panel on screen.
                        return true
                    }

                    if (scheme == "market") {
                        var handled = false
                        try {
                            val callingActivity = view.context as Activity
                            callingActivity.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
                            handled = true
                        } catch (e: ActivityNotFoundException) {
                            val packageUri = Uri.parse(url)
                            view.loadUrl("http://play.google.com/store/apps/" + packageUri.host + "?" + packageUri.query)
                        }

                        return handled
                    }

                    // Any other non-web scheme is read as an intent URI, and its data string is
                    // opened as a VIEW intent. If no app handles it, the store page for the
                    // intent's package opens instead. A parse error or a missing package falls
                    // through to false.
                    if (scheme != "http" && scheme != "https" && scheme != "javascript") {
                        var intent: Intent? = null
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            val newUri = Uri.parse(intent!!.dataString)
                            startActivity(Intent(Intent.ACTION_VIEW, newUri))
                            return true
                        } catch (e: URISyntaxException) {
                        } catch (e: ActivityNotFoundException) {
                            intent ?: return false

                            val packagePath = intent.getPackage()
                            if (packagePath != null) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packagePath")))
                                return true
                            }
                        }
                    }
                } else {
                    finish()
                }
                return false
            }
        }

        // 자바 스크립트 사용 가능
        webView.settings.javaScriptEnabled = true

        // A kind other than 0 or 1 posts nothing, so the page stays empty behind the indicator.
        when (kind) {
            0 -> {
                // Without a subscription packet, onCreate returns before posting, so no page loads
                // and the indicator keeps showing.
                val packet = subscriptionPacket ?: return

                var bytes: ByteArray? = null
                try {
                    // The packet goes as UTF-8 JSON in the POST body to subscription_get_buy_html,
                    // and the WebView renders whatever that returns.
                    val packetJson = G.gson.toJson(packet)
                    bytes = packetJson.toByteArray(Charset.forName("UTF-8"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                webView.postUrl(NexusType.ADDRESS.url + "/api/v0/subscription_get_buy_html", bytes!!)
            }

            1 -> {
                idForOneTimePurchase ?:let { return }

                var bytes: ByteArray? = null
                try {
                    // The one-time request carries the user id and ticket from G, along with the
                    // item id and the payment method from the intent.
                    val packet = GetBuyHtmlPacket()
                    packet.id = G.userId
                    packet.ticket = G.ticket
                    packet.itemId = idForOneTimePurchase
                    packet.method = method

                    val packetJson = G.gson.toJson(packet)
                    bytes = packetJson.toByteArray(Charset.forName("UTF-8"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                webView.postUrl(NexusType.ADDRESS.url + "/api/v0/get_buy_html", bytes!!)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button acts as back, and the method returns true for every item, so
        // every item counts as handled here.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
