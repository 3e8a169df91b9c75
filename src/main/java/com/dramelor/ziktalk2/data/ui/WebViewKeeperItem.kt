/*
 * Groups a RecyclerView view holder with its WebView and frame, so the three references are kept
 * and passed around together.
 */
package com.dramelor.ziktalk2.data.ui

import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView

data class WebViewKeeperItem(
        val holder: RecyclerView.ViewHolder,
        val webView: WebView,
        val frame: ViewGroup)
