/*
 * Shows the lesson-mode call screen: each participant's video frame or profile picture and name,
 * and a WebView with lesson pages. setCookies must run before any page is accepted, because it
 * sets baseUrl, and setupWebView's client stops every page start while baseUrl is null or missing
 * from the URL. On an accepted page the host reports the URL through urlAction and a guest asks
 * for a page sync. Publisher and subscriber views are attached to and removed from the two video
 * frames, with tag lookups used as guards.
 */
package com.dramelor.ziktalk2.ui.call.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.nexus.type.NexusType
import com.dramelor.ziktalk2.ui.call.CallVideoViewTag
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import com.opentok.android.Publisher
import com.opentok.android.Subscriber

class CallActivityLessonView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    enum class Who {
        MY, OTHER
    }

    enum class TYPE {
        VIDEO, PROFILE
    }

    /**
     * Process-wide WebView cookie store, written by both setupWebView and setCookies.
     */
    private var cookieManager = CookieManager.getInstance()
    /**
     * Scheme plus host of the lesson entry URL, set by setCookies; it is the filter every page
     * start is checked against.
     */
    private var baseUrl: String? = null
    private lateinit var myVideo: FrameLayout
    private lateinit var myImage: CommonProfileImageView
    private lateinit var myName: TextView

    private lateinit var otherVideo: FrameLayout
    private lateinit var otherImage: CommonProfileImageView
    private lateinit var otherName: TextView

    private lateinit var webView: WebView

    init {
        initViews()
    }

    private fun initViews() {
        // Inflating with this as root attaches the layout's children to this view, so the lookups
        // below find them.
        val view = inflate(context, R.layout.view_call_lesson_mode, this)
        myVideo = view.findViewById(R.id.uiMyUserVideoLessonMode)
        myImage = view.findViewById(R.id.uiMyUserImageLessonMode)
        myName = view.findViewById(R.id.uiMyUserNameLessonMode)
        otherVideo = view.findViewById(R.id.uiOtherUserVideoLessonMode)
        otherImage = view.findViewById(R.id.uiOtherUserImageLessonMode)
        otherName = view.findViewById(R.id.uiOtherUserNameLessonMode)
        view.findViewById<Barrier>(R.id.aidBarrierOtherUserVideoLessonMode)
        webView = view.findViewById(R.id.uiLessonContentsView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(isHost: Boolean, setSyncLessonPageToOther: (Boolean) -> Unit, urlAction: (String) -> Unit) {
        // Set cookie as accept
        cookieManager.setAcceptCookie(true)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                val currentBaseUrl = baseUrl
                if (url != null && currentBaseUrl != null && url.contains(currentBaseUrl)) {
                    if (isHost)
                        urlAction(url)
                    else
                        setSyncLessonPageToOther(true)
                } else {
                    // Any other page, including every page before setCookies has run, is halted
                    // and a sync is requested instead.
                    webView.stopLoading()
                    setSyncLessonPageToOther(true)
                }
            }
        }

        webView.settings.javaScriptEnabled = true
    }

    fun loadLessonUrl(lessonUrl: String?) {
        // A null or empty URL leaves the current page as it is.
        if (lessonUrl.isNullOrEmpty()) return

        webView.loadUrl(lessonUrl)
    }

    /**
     * The tag lookup only decides whether a publisher view is present; what gets removed is the
     * given publisher's own view.
     */
    fun removePublisherView(publisher: Publisher) {
        val mPublisherViewContainer =
                myVideo.findViewWithTag<View>(CallVideoViewTag.PUBLISHER.value)
        if (mPublisherViewContainer != null) {
            myVideo.removeView(publisher.view)
        }
    }

    /**
     * Same pattern as removePublisherView, for the remote subscriber in the other frame.
     */
    fun removeSubscriberView(subscriber: Subscriber) {
        val mSubscriberViewContainer =
                otherVideo.findViewWithTag<View>(CallVideoViewTag.SUBSCRIBER.value)
        if (mSubscriberViewContainer != null) {
            otherVideo.removeView(subscriber.view)
        }
    }

    /**
     * Both images get the same placeholder drawable, shown while each load is pending.
     */
    fun setProfileInfo(myImageUrl: String?, myUserName: String?, otherImageUrl: String?, otherUserName: String?) {
        val options = RequestOptions().placeholder(R.drawable.nobody_64dp)
        Glide.with(context).applyDefaultRequestOptions(options).load(myImageUrl).into(myImage.photo)
        myName.text = myUserName

        Glide.with(context).applyDefaultRequestOptions(options).load(otherImageUrl).into(otherImage.photo)
        otherName.text = otherUserName
    }

    /**
     * Only the chosen side changes. Hidden views use INVISIBLE rather than GONE, so they keep
     * their space and constraints to them stay in place.
     */
    fun setMediaVisibility(who: Who, type: TYPE) {
        if (who == Who.OTHER) {
            if (type == TYPE.VIDEO) {
                otherVideo.visibility = View.VISIBLE
                otherImage.visibility = View.INVISIBLE
                otherName.visibility = View.INVISIBLE
            } else {
                otherVideo.visibility = View.INVISIBLE
                otherImage.visibility = View.VISIBLE
                otherName.visibility = View.VISIBLE
            }
        } else {
            if (type == TYPE.VIDEO) {
                myVideo.visibility = View.VISIBLE
                myImage.visibility = View.INVISIBLE
                myName.visibility = View.INVISIBLE
            } else {
                myVideo.visibility = View.INVISIBLE
                myImage.visibility = View.VISIBLE
                myName.visibility = View.VISIBLE
            }
        }
    }

    fun setCookies(lessonEntryUrl: String, learn: String?) {
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance()
            // Set cookie as accept
            cookieManager.setAcceptCookie(true)
        }

        val index = lessonEntryUrl.indexOf("/", lessonEntryUrl.indexOf("/") + 2)
        baseUrl = if (index < 0) lessonEntryUrl else lessonEntryUrl.substring(0, index)

        // learn, server and id are set on every call. native is set only when the store has no
        // cookie of that name yet, so an existing native value survives.
        val cookies = cookieManager.getCookie(baseUrl)
        var isCookieHas = false
        if (cookies != null) {
            // Splits on "; " or ";", then compares the part before "=" of each pair with "native".
            val temp = cookies.split("; |;".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (ar1 in temp) {
                if (ar1.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] == "native") {
                    isCookieHas = true
                    break
                }
            }
        }
        // learn
        cookieManager.setCookie(baseUrl, "learn=$learn")
        // native
        if (!isCookieHas) cookieManager.setCookie(
            baseUrl,
            "native=" + GlobalHelper.nativeLanguageCode
        )
        // server
        cookieManager.setCookie(baseUrl, "server=" + NexusType.ADDRESS.url)
        // ID
        val uid = G.userId
        // The user id comes from G.userId at the time of the call.
        cookieManager.setCookie(baseUrl, "id=$uid")
    }

    /**
     * Returns an empty string instead of null when nothing is loaded.
     */
    fun getUrl(): String {
        return webView.url ?: ""
    }

    /**
     * Adds the view only when no child carrying the publisher tag is found, which keeps repeated
     * calls from stacking views.
     */
    fun addPublisherView(publisher: Publisher) {
        val mPublisherViewContainer = myVideo.findViewWithTag<View>(CallVideoViewTag.PUBLISHER.value)
        if (mPublisherViewContainer == null) {
            myVideo.addView(publisher.view)
        }
    }

    /**
     * Same guard as addPublisherView, using the subscriber tag in the other frame.
     */
    fun addSubscriberView(subscriber: Subscriber) {
        val mSubscriberViewContainer = otherVideo.findViewWithTag<View>(CallVideoViewTag.SUBSCRIBER.value)
        if (mSubscriberViewContainer == null) {
            otherVideo.addView(subscriber.view)
        }
    }

    /**
     * Clears every child of both frames, whatever its tag.
     */
    fun clearVideoViews() {
        myVideo.removeAllViews()
        otherVideo.removeAllViews()
    }
}
