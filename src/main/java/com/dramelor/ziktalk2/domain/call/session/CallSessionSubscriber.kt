/*
 * Builds the subscriber at construction and sets its listener, renderer style and view tag in
 * init, so the object is configured before any caller touches subscriber.
 */
package com.dramelor.ziktalk2.domain.call.session

import android.content.Context
import com.dramelor.ziktalk2.ui.call.CallVideoViewTag
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.OpentokError
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit

/**
 * Wraps one OpenTok Subscriber to the other party's stream and forwards its connection events to
 * the given callbacks.
 */
class CallSessionSubscriber(context: Context, stream: Stream?, onConnected: () -> Unit, onDisconnected: () -> Unit, onError: (opentokError: OpentokError) -> Unit) {

    val subscriber: Subscriber = Subscriber.Builder(context, stream).build()

    init {
        with(subscriber) {
            setSubscriberListener(object : SubscriberKit.SubscriberListener {
                // Each event drops the SubscriberKit argument, so the callbacks cannot tell which
                // subscriber fired; one wrapper serves one stream.
                override fun onConnected(subscriber: SubscriberKit?) = onConnected()
                override fun onDisconnected(subscriber: SubscriberKit?) = onDisconnected()
                override fun onError(subscriber: SubscriberKit?, opentokError: OpentokError) = onError(opentokError)
            })
            // FILL scaling covers the whole view and crops the video where its aspect ratio
            // differs from the view's.
            renderer.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)
            // The SUBSCRIBER tag value identifies this view as the other party's video.
            view.tag = CallVideoViewTag.SUBSCRIBER.value
        }
    }
}
