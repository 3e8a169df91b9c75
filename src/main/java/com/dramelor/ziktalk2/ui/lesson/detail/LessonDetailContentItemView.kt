/*
 * Hosts the lesson's web page. loadLessonUrl first writes cookies for the page's root address,
 * then loads the page with JavaScript enabled. Pages outside that root are stopped as they start.
 * Learn and native language cookies are only added when missing, while the server and id cookies
 * are rewritten on every load.
 */
package com.dramelor.ziktalk2.ui.lesson.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.type.NexusType
import com.dramelor.ziktalk2.ui.widget.AutoDelayDestroyWebView

/**
 * Content를 보여주는 화면의 레이아웃 클래스
 */
class LessonDetailContentItemView : LinearLayout
{
    private lateinit var mLessonEntryUrl: String

    constructor(context: Context) : super(context)
    {
        initView()
    }

    private fun initView() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_lesson_detail_content_item, this)
    }

    /**
     * 전달받은 url을 Webview에 로딩
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun loadLessonUrl(url: String?) {
        // A null url leaves the view untouched and mLessonEntryUrl unset.
        if (url == null) {
            return
        }

        mLessonEntryUrl = url

        // 루트 url에 쿠키 설정 (learn, native는 기존 쿠키에 없을 때만)
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().startSync()
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val indexSlash = mLessonEntryUrl.indexOf("/")
        val indexSlash2 = mLessonEntryUrl.indexOf("/", indexSlash + 2)
        val rootUrl = if (indexSlash2 < 0) mLessonEntryUrl else mLessonEntryUrl.substring(0, indexSlash2)
        var hasLearn = false
        var hasNative = false
        if (cookieManager.getCookie(rootUrl) != null) {
            // The cookie string is split into pairs on "; " or ";", and only each pair's name
            // before "=" is compared.
            val cookies = cookieManager.getCookie(rootUrl).split("; |;".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (cookie2 in cookies) {
                when (cookie2.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]) {
                    "learn" -> hasLearn = true
                    "native" -> hasNative = true
                }
            }
        }
        // Existing learn and native values are left as they are, and only missing ones receive the
        // current language codes.
        if (!hasLearn) {
            val learnCookie = "learn=${GlobalHelper.learnLanguageCode}"
            cookieManager.setCookie(rootUrl, learnCookie)
        }
        if (!hasNative) {
            val nativeCookie = "native=${GlobalHelper.nativeLanguageCode}"
            cookieManager.setCookie(rootUrl, nativeCookie)
        }
        // Server and id are written every time, so they follow the current address and signed-in
        // user.
        val serverCookie = "server=" + NexusType.ADDRESS.url
        cookieManager.setCookie(rootUrl, serverCookie)
        val idCookie = "id=" + (G.userId ?: "")
        cookieManager.setCookie(rootUrl, idCookie)

        // webview 설정
        val webView = findViewById<AutoDelayDestroyWebView>(R.id.uiLessonContent)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The check is a substring match, so any url that contains the root string may
                // load and every other url is stopped.
                if (url != null && !url.contains(rootUrl)) {
                    findViewById<AutoDelayDestroyWebView>(R.id.uiLessonContent).stopLoading()
                }
            }
        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.loadUrl(mLessonEntryUrl)
    }
}
