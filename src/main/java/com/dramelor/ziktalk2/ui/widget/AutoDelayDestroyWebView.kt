/*
 * WebView that destroys itself shortly after leaving the window, unless it has been attached again
 * in the meantime. onAttachedToWindow records an uptime stamp. onDetachedFromWindow schedules a
 * check on the UI thread 10 ms later that compares that stamp with the detach time. Once
 * destroyed, loading, navigation, stopLoading and script calls return without doing anything, and
 * the canGo checks report false. This way, calls that arrive after teardown never reach the
 * destroyed WebView.
 */
package com.dramelor.ziktalk2.ui.widget

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebView
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog

class AutoDelayDestroyWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        if (destroyed) return
        super.evaluateJavascript(script, resultCallback)
    }

    /**
     * Uptime in milliseconds of the most recent attach, or 0 before the first attach.
     */
    private var attachedAt = 0L

    /**
     * Callers can read this but not set it. Only the delayed check sets it, and nothing ever
     * clears it.
     */
    var destroyed = false
        private set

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
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        if (destroyed) return
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun loadUrl(url: String) {
        if (destroyed) return
        super.loadUrl(url)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attachedAt = SystemClock.uptimeMillis()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Example: detached at 1000 and attached again at 1005, the check sees 1005 is not below
        // 1000, so the view survives. Without a re-attach the stamp stays below 1000 and the view
        // is destroyed. A re-attach in the same millisecond also survives.
        val detachedAt = SystemClock.uptimeMillis()

        // Destroy only if the view was not re-attached in the meantime
        Utils.runOnUiThreadDelayed(
            {
                // The !destroyed test stops a second pending check from calling destroy again.
                if (!destroyed && attachedAt < detachedAt) {
                    ZLog.d("AutoDestroyWebView", "onDetachedFromWindow : id=$id")
                    destroyed = true
                    destroy()
                }
            }, 10L
        )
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
