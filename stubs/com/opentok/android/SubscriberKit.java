// Stand-in for OpenTok's SubscriberKit (a video-call service's SDK): receives one stream of the session; draws no frames.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {
    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);
        void onDisconnected(SubscriberKit subscriber);
        void onError(SubscriberKit subscriber, OpentokError error);
    }

    private final Context context;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private View view;
    final Stream stream;
    SubscriberListener listener;
    private boolean subscribeToAudio = true, subscribeToVideo = true;

    SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public void setSubscriberListener(SubscriberListener l) { listener = l; }
    public Stream getStream() { return stream; }
    public BaseVideoRenderer getRenderer() { return renderer; }
    /**
     * Only stored; OpenTok also stops or resumes receiving that track.
     */
    public void setSubscribeToAudio(boolean on) { subscribeToAudio = on; }
    public void setSubscribeToVideo(boolean on) { subscribeToVideo = on; }
    public boolean getSubscribeToAudio() { return subscribeToAudio; }
    public boolean getSubscribeToVideo() { return subscribeToVideo; }

    public View getView() {
        // A blank View, unlike OpenTok's, which shows the stream's video.
        if (view == null) view = new View(context);
        return view;
    }
}
