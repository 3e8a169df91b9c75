/*
 * Tracks WebViews that belong to RecyclerView holders and remembers each one's original parent
 * frame. showWebView moves a holder's WebView into the shared container, and
 * onViewAttachedToWindow moves it back into its frame. clearAll detaches and forgets all of them.
 * Both moves are posted through Utils.runOnUiThread and call onResume on the WebView.
 */
package com.dramelor.ziktalk2.ui.reusable

import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.ui.WebViewKeeperItem

class WebViewKeeper(keeper: ViewGroup) {

    private var items: ArrayList<WebViewKeeperItem> = ArrayList()
    private var container: ViewGroup = keeper

    private fun findItem(holder: RecyclerView.ViewHolder): WebViewKeeperItem? {
        // Linear scan; the first match wins, so a holder added twice keeps its first entry.
        for (item in items) if (item.holder == holder) return item

        return null
    }

    fun addWebView(holder: RecyclerView.ViewHolder, webView: WebView) {
        // The WebView must already have a parent when added; that parent is recorded as the frame
        // to return it to.
        val parentGroup = webView.parent as ViewGroup
        items.add(WebViewKeeperItem(holder, webView, parentGroup))
    }

    fun clearAll() {
        for (item in items) Utils.removeFromParent(item.webView)
        items.clear()
    }

    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder?) {
        if (holder == null) return
        val item = findItem(holder)
        if (item != null) {
            Utils.runOnUiThread(object : Runnable {
                override fun run() {
                    // Skips the move when the WebView is already in its frame, so repeated attach
                    // calls do not re-add it.
                    if (item.webView.parent != item.frame) {
                        Utils.removeFromParent(item.webView)
                        item.frame.addView(item.webView)
                        item.webView.onResume()
                    }
                }
            })
        }

    }

    fun showWebView(holder: RecyclerView.ViewHolder?) {
        if (holder == null) return
        val item = findItem(holder)
        if (item != null) {
            Utils.runOnUiThread(object : Runnable {
                override fun run() {
                    // Detaches from the frame or any other parent first, since a view can have
                    // only one parent.
                    Utils.removeFromParent(item.webView)
                    container.addView(item.webView)
                    item.webView.onResume()
                }
            })
        }

    }
}
