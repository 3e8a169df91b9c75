/*
 * WebView that destroys itself as soon as it is detached from the window, and pauses or resumes
 * along with visibility. The destroyed flag is never reset, so a detached instance cannot be
 * attached again and reused. After teardown, loading, navigation, stopLoading and script calls
 * return without doing anything, and the canGo checks report false.
 */
package com.dramelor.ziktalk2.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.dramelor.ziktalk2.andre.ZLog

class AutoWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        if (destroyed) return
        super.evaluateJavascript(script, resultCallback)
    }

    /**
     * Private, so callers cannot check it. It is set only when the view is detached.
     */
    private var destroyed = false

    override fun canGoBack() = if (destroyed) false else super.canGoBack()

    override fun canGoBackOrForward(steps: Int) = if (destroyed) false else super.canGoBackOrForward(steps)

    override fun canGoForward() = if (destroyed) false else super.canGoForward()

    override fun goBack() {
        if (destroyed) return
        super.goBack()
    }

    override fun goBackOrForward(steps: Int) {
        if (destroyed) return
        super.goBackOrForward(steps)
    }

    override fun goForward() {
        if (destroyed) return
        super.goForward()
    }

    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        if (destroyed) return
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?
    ) {
        if (destroyed) return
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        if (destroyed) return
        super.loadUrl(url)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Keeps a repeated detach from calling destroy a second time.
        if (!destroyed) {
            ZLog.d("AutoWebView", "onDetachedFromWindow : id=$id")
            destroyed = true
            destroy()
        }
    }

    /**
     * Android calls this for visibility changes on this view or any ancestor, passing the changed
     * view's new visibility. Hiding a parent therefore pauses the page too. Both INVISIBLE and
     * GONE lead to onPause.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Skipped after teardown so that onResume and onPause never run on a destroyed WebView.
        if (!destroyed) {
            when (visibility) {
                View.VISIBLE -> {
                    ZLog.d("AutoWebView", "onResume : id=$id")
                    onResume()
                }
                else -> {
                    ZLog.d("AutoWebView", "onPause : id=$id")
                    onPause()
                }
            }
        }
    }

    override fun postUrl(url: String, postData: ByteArray) {
        if (destroyed) return
        super.postUrl(url, postData)
    }

    override fun reload() {
        if (destroyed) return
        super.reload()
    }

    override fun stopLoading() {
        if (destroyed) return
        super.stopLoading()
    }
}
