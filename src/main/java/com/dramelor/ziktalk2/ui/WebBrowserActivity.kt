/*
 * Runs two side-by-side browser panes, each a WebView driven by its own address field and back,
 * forward and go buttons, plus a set of test buttons and images whose visibility can be toggled as
 * a group. onCreate inflates the layout, then initBrowser1 and initBrowser2 wire each pane's
 * client and load the start page, and only after that are the buttons registered with onClick.
 * Each pane's WebViewClient copies the URL of every page that starts loading back into that pane's
 * address field and only logs load errors. The back key and the toolbar home button step back
 * through the first pane's history only, then ask before closing.
 */
package com.dramelor.ziktalk2.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.ZLog

class WebBrowserActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the visibility last applied to the test views; it starts at 0, which equals
     * View.VISIBLE, so the views begin shown.
     */
    private var allUiVisibilityState = 0

    /**
     * Applies the same visibility to all five test views; the caller decides which value to use.
     */
    private fun setTestViewsVisibility(visibility: Int) {
        findViewById<Button>(R.id.uiTestBtn1).visibility = visibility
        findViewById<Button>(R.id.uiTestBtn2).visibility = visibility
        findViewById<Button>(R.id.uiTestBtn3).visibility = visibility
        findViewById<ImageView>(R.id.uiTestImg1).visibility = visibility
        findViewById<ImageView>(R.id.uiTestImg2).visibility = visibility
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initBrowser1(url: String) {

        // Enter 키
        findViewById<EditText>(R.id.uiAddress1).setOnKeyListener(object : View.OnKeyListener {
            // Only the first pane gets this listener, so pressing Enter in the second address
            // field loads nothing.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                var handled = false
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Loads on key-down alone, so a single press of Enter loads the page once
                    // rather than again on key-up.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val webView = findViewById<WebView>(R.id.uiWebView1)
                        val address1Et = findViewById<EditText>(R.id.uiAddress1)
                        webView.loadUrl(address1Et.text.toString())
                        handled = true
                    }
                }
                // Returns false for every other key and for Enter key-up, so the EditText still
                // handles normal typing.
                return handled
            }
        })

        // Setting a client keeps the pages that links open inside this WebView, and its callbacks
        // keep the address field current.
        findViewById<WebView>(R.id.uiWebView1).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                ZLog.d("WebBrowserActivity", "onPageStarted")
                // Writes the actual URL being loaded, which can differ from what was typed once
                // redirects happen.
                findViewById<EditText>(R.id.uiAddress1).setText(url)
            }

            // Errors are only logged; the page is not changed and the user is not shown a message.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                ZLog.e("WebBrowserActivity", "onReceivedError : $error")
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                ZLog.e("WebBrowserActivity", "onReceivedHttpError : $errorResponse")
            }
        }

        // webSettings
        findViewById<WebView>(R.id.uiWebView1).settings.javaScriptEnabled = true

        // The address field is filled by onPageStarted once this load begins, not by this method.
        findViewById<WebView>(R.id.uiWebView1).loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initBrowser2(url: String) {

        // Alpha 0 makes the WebView's own background fully transparent, so the views behind it
        // show through until a page paints.
        findViewById<WebView>(R.id.uiWebView2).setBackgroundColor(0x00000000)

        findViewById<WebView>(R.id.uiWebView2).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                ZLog.d("WebBrowserActivity", "onPageStarted")
                findViewById<EditText>(R.id.uiAddress2).setText(url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                ZLog.e("WebBrowserActivity", "onReceivedError : $error")
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                ZLog.e("WebBrowserActivity", "onReceivedHttpError : $errorResponse")
            }
        }

        // webSettings
        findViewById<WebView>(R.id.uiWebView2).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.uiWebView2).loadUrl(url)
    }

    /**
     * Only the first pane's history is checked, so the second pane cannot be stepped back with the
     * back key.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.uiWebView1).canGoBack()) {
            findViewById<WebView>(R.id.uiWebView1).goBack()
        } else {
            // Once the first pane has no history left, the activity closes only after the user
            // confirms; choosing no simply closes the dialog.
            val builder = AlertDialog.Builder(this)
                    .setMessage("Do you want to quit the browser?")
                    .setPositiveButton(R.string.answer_yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            finish()
                        }
                    })
                    .setNegativeButton(R.string.answer_no, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            dialog.dismiss()
                        }
                    })

            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Reuses the back-key logic for the toolbar home button, so it also steps through the first
     * pane's history first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so no menu selection is passed on to the default handling.
        return true
    }

    /**
     * Matches the clicked view by comparing it with each view found by id, one after another, so
     * each new clickable view needs its own branch here and a listener in onCreate.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<Button>(R.id.uiAllUIVisibility)) {
            // Alternates between the two values: state 0 becomes GONE and hides the test views,
            // and GONE (non-zero) then becomes VISIBLE (0) and shows them again.
            allUiVisibilityState = if (allUiVisibilityState == 0) View.GONE else View.VISIBLE
            setTestViewsVisibility(allUiVisibilityState)
        } else if (view == findViewById<Button>(R.id.uiGoBack1)) { findViewById<WebView>(R.id.uiWebView1).goBack()
        } else if (view == findViewById<Button>(R.id.uiGoForward1)) { findViewById<WebView>(R.id.uiWebView1).goForward()
        } else if (view == findViewById<Button>(R.id.uiGo1)) {
            // The typed text is loaded as it stands, with no scheme added or other checks.
            val urlString = findViewById<EditText>(R.id.uiAddress1).text.toString()
            findViewById<WebView>(R.id.uiWebView1).loadUrl(urlString)
        } else if (view == findViewById<Button>(R.id.uiGoBack2)) { findViewById<WebView>(R.id.uiWebView2).goBack()
        } else if (view == findViewById<Button>(R.id.uiGoForward2)) { findViewById<WebView>(R.id.uiWebView2).goForward()
        } else if (view == findViewById<Button>(R.id.uiGo2)) {
            val urlString = findViewById<EditText>(R.id.uiAddress2).text.toString()
            findViewById<WebView>(R.id.uiWebView2).loadUrl(urlString)
        } else if (view == findViewById<Button>(R.id.uiTestBtn1)) {
            val uiWebView1 = findViewById<WebView>(R.id.uiWebView1)
            // Toggles the first pane alone; any state other than VISIBLE, such as INVISIBLE,
            // becomes VISIBLE.
            uiWebView1.visibility = if (uiWebView1.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else if (view == findViewById<Button>(R.id.uiTestBtn2)) {
            val uiWebView2 = findViewById<WebView>(R.id.uiWebView2)
            uiWebView2.visibility = if (uiWebView2.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else if (view == findViewById<Button>(R.id.uiTestBtn3)) {
            // These three branches only show a toast to confirm that the click arrived.
            Toast.makeText(G.context, "uiTestBtn3 Click!!", Toast.LENGTH_SHORT).show()
        } else if (view == findViewById<ImageView>(R.id.uiTestImg1)) {
            Toast.makeText(G.context, "uiTestImg1 Click!!", Toast.LENGTH_SHORT).show()
        } else if (view == findViewById<ImageView>(R.id.uiTestImg2)) {
            Toast.makeText(G.context, "uiTestImg2 Click!!", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before the init calls below, since they look up views from it.
        setContentView(R.layout.activity_web_browser)

        // Both panes start on the same page.
        initBrowser1("https://browser-home.example/")
        initBrowser2("https://browser-home.example/")

        // The same activity handles every click, and onClick then tells the views apart.
        findViewById<Button>(R.id.uiAllUIVisibility).setOnClickListener(this)
        findViewById<Button>(R.id.uiGoBack1).setOnClickListener(this)
        findViewById<Button>(R.id.uiGoForward1).setOnClickListener(this)
        findViewById<Button>(R.id.uiGo1).setOnClickListener(this)
        findViewById<Button>(R.id.uiGoBack2).setOnClickListener(this)
        findViewById<Button>(R.id.uiGoForward2).setOnClickListener(this)
        findViewById<Button>(R.id.uiGo2).setOnClickListener(this)
        findViewById<Button>(R.id.uiTestBtn1).setOnClickListener(this)
        findViewById<Button>(R.id.uiTestBtn2).setOnClickListener(this)
        findViewById<Button>(R.id.uiTestBtn3).setOnClickListener(this)
        findViewById<ImageView>(R.id.uiTestImg1).setOnClickListener(this)
        findViewById<ImageView>(R.id.uiTestImg2).setOnClickListener(this)
    }
}
