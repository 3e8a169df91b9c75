/*
 * Shows one web page in a WebView, with the title and URL passed as Intent extras that
 * createIntent writes and onCreate reads back under the same keys.
 */
package com.dramelor.ziktalk2.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.widget.AutoWebView

class WebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Use this builder so the extra keys match the ones onCreate reads.
         */
        fun createIntent(context: Context?, url: String, title: String): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra("ARG_URL", url)
                putExtra("ARG_TITLE", title)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_activity_web)
        val title = intent.getStringExtra("ARG_TITLE")
        findViewById<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiTitle).text = title
        val url = intent.getStringExtra("ARG_URL")
        findViewById<AutoWebView>(R.id.uiWebview).apply {
            // An empty client keeps the pages that links open in this view.
            webViewClient = object : WebViewClient(){}
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Throws if the activity was started without the URL extra.
            loadUrl(url!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home button acts as back, and every item is reported as handled.
            onBackPressed()
        }
        return true
    }
}
