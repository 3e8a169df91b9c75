// Stand-in for OpenTok's PublisherKit (a video-call service's SDK): the device's camera and microphone are the device's, so it sends no frames.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {
    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);
        void onStreamDestroyed(PublisherKit publisher, Stream stream);
        void onError(PublisherKit publisher, OpentokError error);
    }

    private final Context context;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private View view;
    PublisherListener listener;
    boolean publishAudio = true, publishVideo = true;
    Session session;
    Stream stream;

    PublisherKit(Context context) { this.context = context; }

    public void setPublisherListener(PublisherListener l) { listener = l; }
    public BaseVideoRenderer getRenderer() { return renderer; }
    public Stream getStream() { return stream; }
    public boolean getPublishAudio() { return publishAudio; }
    public boolean getPublishVideo() { return publishVideo; }

    public View getView() {
        // A blank View, unlike OpenTok's, which shows the camera preview.
        if (view == null) view = new View(context);
        return view;
    }

    public void setPublishAudio(boolean on) {
        if (publishAudio == on) return;
        publishAudio = on;
        if (stream != null) session.streamChanged(stream, true, on);
    }

    public void setPublishVideo(boolean on) {
        if (publishVideo == on) return;
        publishVideo = on;
        if (stream != null) session.streamChanged(stream, false, on);
    }
}
