/*
 * Loads one fixed page into the layout's WebView when the activity is created.
 */
package com.dramelor.ziktalk2.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R

/** The operator's business registration details (shown for Korean), from the app's site. */
class BusinessInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_info)
        findViewById<WebView>(R.id.uiWebview).apply {
            // A plain WebViewClient keeps links that the user follows inside this WebView instead
            // of handing them to a browser app.
            webViewClient = WebViewClient()
            loadUrl("https://www.appsite.example/business-info")
        }
    }
}
