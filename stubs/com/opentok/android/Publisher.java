// Stand-in for OpenTok's Publisher (a video-call service's SDK): a publisher with a front (1) and a back (0) camera.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    public interface CameraListener {
        void onCameraChanged(Publisher publisher, int newCameraId);
        void onCameraError(Publisher publisher, OpentokError error);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }

        public Publisher build() { return new Publisher(context); }
    }

    private CameraListener cameraListener;
    private int cameraId = 1;

    Publisher(Context context) { super(context); }

    public void setCameraListener(CameraListener l) { cameraListener = l; }
    public int getCameraId() { return cameraId; }

    public void cycleCamera() {
        // Only flips the id and reports it; no device camera is switched, unlike OpenTok.
        cameraId = 1 - cameraId;
        int id = cameraId;
        Session.post(() -> { if (cameraListener != null) cameraListener.onCameraChanged(this, id); });
    }
}
