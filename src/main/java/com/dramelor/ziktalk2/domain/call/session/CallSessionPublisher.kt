/*
 * Wraps an OpenTok Publisher built from the given context and forwards its events to the
 * constructor's callbacks. These cover stream creation and destruction, publisher and camera
 * errors, and camera switches mapped to a front or back direction. The publisher is fully
 * configured during construction, so it can be published as soon as the object exists.
 */
package com.dramelor.ziktalk2.domain.call.session

import android.content.Context
import com.dramelor.ziktalk2.ui.call.CallVideoViewTag
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Stream

class CallSessionPublisher(context: Context, onStreamCreateEvent: () -> Unit, onStreamDestroyedEvent: () -> Unit, onCameraDirectionEvent: (cameraDirection: CameraDirectionType) -> Unit, errorEvent: (opentokError: OpentokError) -> Unit) {

    enum class CameraDirectionType {
        FRONT,
        BACK
    }

    val publisher: Publisher = Publisher.Builder(context).build()

    init {
        with (publisher) {
            setPublisherListener(object : PublisherKit.PublisherListener {

                override fun onError(publisher: PublisherKit?, opentokError: OpentokError) {
                    errorEvent(opentokError)
                }

                override fun onStreamCreated(publisherKit: PublisherKit?, stream: Stream?) {
                    onStreamCreateEvent()
                }

                override fun onStreamDestroyed(publisher: PublisherKit?, stream: Stream?) {
                    onStreamDestroyedEvent()
                }

            })
            setCameraListener(object : Publisher.CameraListener {

                override fun onCameraError(publisher: Publisher, error: OpentokError) {
                    errorEvent(error)
                }

                override fun onCameraChanged(publisher: Publisher, cameraId: Int) {
                    // Camera id 0 maps to BACK and 1 maps to FRONT; any other id returns from
                    // onCameraChanged without raising the event.
                    val direction = when (cameraId) {
                        0 -> CameraDirectionType.BACK
                        1 -> CameraDirectionType.FRONT
                        else -> return
                    }
                    onCameraDirectionEvent(direction)
                }
            })

            // The video is scaled to fill its view rather than fit inside it, and the view is
            // tagged with the PUBLISHER tag value.
            renderer.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL)

            view.tag = CallVideoViewTag.PUBLISHER.value
        }
    }

}
