/*
 * Records a video from the front camera in landscape and passes the saved file path back through
 * RegisterTutorDataParent. onCreate picks a CamcorderProfile and sizes the SurfaceView to its
 * aspect ratio. surfaceCreated then opens the camera and starts preview, and surfaceChanged
 * reapplies the profile's preview size and frame rate before prepareRecorder gives the unlocked
 * camera to a MediaRecorder that writes a temp file. A first tap on the surface starts recording
 * and a blinking indicator; a second tap stops it, stores the path, sets RESULT_OK and finishes.
 * surfaceDestroyed releases the recorder and camera and also finishes, so losing the surface ends
 * the screen.
 */
package com.dramelor.ziktalk2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.andre.Utils;
import com.dramelor.ziktalk2.andre.ZLog;
import com.dramelor.ziktalk2.data.RegisterTutorDataParent;

import java.io.File;
import java.io.IOException;

public class VideoCaptureActivity extends Activity implements View.OnClickListener,
        SurfaceHolder.Callback {

    /**
     * Returns the first quality in this list that CamcorderProfile.hasProfile accepts for the
     * camera, trying 720p first and 2160p last. Returns -1 when none is accepted.
     */
    public static int findSupportedQuality(int cameraId) {
        int[] profiles = new int[]{
                CamcorderProfile.QUALITY_720P,
                CamcorderProfile.QUALITY_1080P,
                CamcorderProfile.QUALITY_480P,
                CamcorderProfile.QUALITY_CIF
                , CamcorderProfile.QUALITY_QVGA
                , CamcorderProfile.QUALITY_2160P
        };

        // The first match wins, so a camera without 720p and 1080p but with 480p gets
        // QUALITY_480P.
        for (int id : profiles) {
            if (CamcorderProfile.hasProfile(cameraId, id)) {
                return id;
            }
        }

        return -1;
    }

    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private File outputFile;
    private CamcorderProfile camcorderProfile;
    private Camera camera;
    private TextView logView;
    private View hintView;
    private TextView startLabel;
    private TextView recordingIndicator;
    private TextView recordingLabel;
    private Handler blinkHandler;
    private Runnable blinkRunnable;

    /**
     * Tells onClick whether a tap starts or stops recording, and makes surfaceChanged leave the
     * camera alone while the recorder holds it.
     */
    boolean recording = false;
    /**
     * Starts true; when false, the surface callbacks neither open, preview nor release a camera,
     * and surfaceChanged skips prepareRecorder entirely.
     */
    boolean useCamera = true;
    /**
     * Guards stopPreview in surfaceChanged, so it only runs once a preview has actually been
     * started.
     */
    boolean previewStarted = false;
    /**
     * Each blink phase lasts this long, so the indicator shows for 700 ms and hides for 700 ms, a
     * 1.4 s cycle.
     */
    private int blinkIntervalMs = 700;

    /**
     * Scans cameras in index order and returns the first front-facing one, falling back to 0 when
     * there is none. onCreate and surfaceCreated both call it, so the chosen profile and the
     * opened camera refer to the same id.
     */
    private int findFrontCameraId() {
        int cameraId = 0 ;
        int numberOfCams = android.hardware.Camera.getNumberOfCameras();
        for (int i=0;i<numberOfCams;i++) {
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(i,cameraInfo);
            if(cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return cameraId;
    }

    @SuppressLint("SetTextI18n")
    private void appendLog(String html) {
        ZLog.e("VideoCaptureActivity", "log : " + html);
        logView.setText(html + "\n" + logView.getText());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, VideoCaptureActivity.class);
    }

    /**
     * Builds a fresh MediaRecorder bound to the preview surface and the camera, configured from
     * camcorderProfile and writing to a new temp file in external storage. It finishes the
     * activity if the file can't be created or prepare fails; on success the recorder is left
     * ready for onClick to start.
     */
    private void prepareRecorder() {

        appendLog("prepareRecorder");
        mediaRecorder = new MediaRecorder();

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        if (useCamera) {
            // The camera must be unlocked before MediaRecorder can take it over; onClick calls
            // reconnect after stopping to take the lock back.
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }

        // Both sources have to be set before setProfile, which applies the profile's output
        // format, encoders, frame size and bit rates.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mediaRecorder.setProfile(camcorderProfile);

        File file = null;
        try {
            // The extension follows the profile's container: .3gp for THREE_GPP and .mp4 for
            // anything else.
            if (camcorderProfile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                file = File.createTempFile("videocapture", ".3gp", Environment.getExternalStorageDirectory());
            } else {
                file = File.createTempFile("videocapture", ".mp4", camcorderProfile.fileFormat == MediaRecorder.OutputFormat.MPEG_4 ? Environment.getExternalStorageDirectory() : Environment.getExternalStorageDirectory());
            }
        } catch (IOException ex) {
            appendLog("Couldn't create file");
            ex.printStackTrace();
            finish();
            return;
        }

        outputFile = file;
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        appendLog("prepareRecorder, path=" + file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
            // Returning here means the finish below runs only on the two failure paths.
            return;
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        finish();
    }

    @Override
    public void onClick(View view) {

        ZLog.d("VideoCaptureActivity", "onClick");
        if (recording) {
            try {
                // stop can throw, for example when no data was recorded yet. The exception is only
                // logged, and the path is still saved below.
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                ZLog.d("VideoCaptureActivity", "onClick : stop exception=" + ex.toString());
            }
            if (useCamera) {
                try {
                    camera.reconnect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            recording = false;
            ZLog.d("VideoCaptureActivity", "onClick : recording stoped");
            // Cancels the pending blink so the runnable stops rescheduling itself before the
            // indicator is hidden.
            blinkHandler.removeCallbacks(blinkRunnable);

            recordingIndicator.setVisibility(View.GONE);
            recordingLabel.setVisibility(View.GONE);

            // Stores the recorded file's path in the shared RegisterTutorDataParent instance and
            // persists it before reporting RESULT_OK.
            RegisterTutorDataParent registerTutorDataParent = RegisterTutorDataParent.getInstance();
            registerTutorDataParent.videoFilePath = outputFile.getPath();
            RegisterTutorDataParent.save();
            setResult(RESULT_OK);
            finish();
        } else {
            // The first toggle fires after one interval; the indicator is shown just below, so
            // that first toggle hides it.
            blinkHandler.postDelayed(blinkRunnable, blinkIntervalMs);
            startLabel.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.INVISIBLE);

            recordingIndicator.setVisibility(View.VISIBLE);
            recordingLabel.setVisibility(View.VISIBLE);


            // The flag is set before start, so surfaceChanged and surfaceDestroyed treat the
            // recorder as running from here on.
            recording = true;
            mediaRecorder.start();
            appendLog("Recording Started");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ZLog.d("VideoCaptureActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        RegisterTutorDataParent.load();

        int cameraId = findFrontCameraId();
        int cameraType = findSupportedQuality(cameraId);
        camcorderProfile = CamcorderProfile.get(cameraId, cameraType);
        if (camcorderProfile == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.error_no_camcorder_profile);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        setContentView(R.layout.activity_video_capture);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();

        // Fits the preview to the profile's aspect ratio inside the display. For a 1280x720
        // profile the float ratio is just over 1.7778. On a 2340x1080 screen sizeX is 1316, more
        // than 1080, so the width becomes 1920 and the view shifts right by 210. On 1280x800,
        // sizeX is 719, so the height becomes 719 and the view moves down 40.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        float ratio = (float) camcorderProfile.videoFrameWidth / (float) camcorderProfile.videoFrameHeight;
        int sizeX = (int) (point.x / ratio);
        if (sizeX > point.y) {
            int px = (int) (point.y * ratio);
            surfaceView.setX((point.x - px) / 2);
            lp.width = px;
        } else {
            int py = sizeX;
            lp.height = py;
            surfaceView.setY((point.y - py) / 2);
        }
        surfaceView.setLayoutParams(lp);

        // Registering this activity as the holder callback is what later drives camera opening,
        // preview setup and recorder preparation.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setClickable(true);
        surfaceView.setOnClickListener(this);
        logView = findViewById(R.id.log_view);
        hintView = findViewById(R.id.hint_view);
        startLabel = findViewById(R.id.text_view_start_label);
        recordingIndicator = findViewById(R.id.text_view_recording_indicator);
        recordingLabel = findViewById(R.id.text_view_recording_label);

        recordingIndicator.setVisibility(View.GONE);
        recordingLabel.setVisibility(View.GONE);

        // Blink.
        blinkHandler = new Handler();
        // Reschedules itself every blinkIntervalMs and flips the indicator between VISIBLE and
        // GONE. It stops when onClick removes it or when Utils.isDestroyedOrDetached returns true
        // for the argument it is given.
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (Utils.isDestroyedOrDetached(this)) {
                    return;
                }

                blinkHandler.postDelayed(this, blinkIntervalMs);
                recordingIndicator.setVisibility(recordingIndicator.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        appendLog("surfaceChanged, w=" + width + ", h=" + height);
        if (recording || !useCamera) {

        } else {
            if (previewStarted) {
                camera.stopPreview();
            }

            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
                parameters.setPreviewFrameRate(camcorderProfile.videoFrameRate);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewStarted = true;
            } catch (IOException ex) {
                ZLog.e("VideoCaptureActivity", "surfaceChanged : " + ex.getMessage());
                ex.printStackTrace();
            }

            // This runs even if setting up the preview threw above.
            prepareRecorder();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        appendLog("surfaceCreated");
        if (useCamera) {
            camera = Camera.open(findFrontCameraId());
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewStarted = true;
            } catch (IOException ex) {
                ZLog.e("VideoCaptureActivity", "surfaceCreated : " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        appendLog("surfaceDestroyed");
        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                ZLog.d("VideoCaptureActivity", "surfaceDestroyed : stop exception=" + ex.toString());
            }
            recording = false;
        }

        mediaRecorder.release();

        if (useCamera) {
            previewStarted = false;
            camera.release();
        }

        finish();
    }
}
