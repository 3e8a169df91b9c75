/*
 * Records an intro video through the capture screen with Robolectric's fake camera, then checks
 * that confirming it uploads the file to the stub server and returns to the profile editor, where
 * a notice follows. The cameras, the camcorder profile and the permissions are all set up before
 * the screen starts, because the screen reads them once its preview surface exists. The test then
 * fires the surface callbacks itself, because Robolectric never creates the surface.
 */
package com.dramelor.ziktalk2.ui.introVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.ui.VideoCaptureActivity;
import com.dramelor.ziktalk2.ui.home.HomeTest;
import com.dramelor.ziktalk2.ui.profileEdit.ProfileEditActivity;
import com.dramelor.ziktalk2.ui.profileEdit.ProfileEditTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * The profile editor lists no intro-video row, so the screen is started from it by its intent.
 * The camera is Robolectric's: a back and a front camera, the front one with a 720p profile; the
 * test stands in for the system by creating and sizing the preview surface.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroVideoTest {

    @Test
    public void recordWithTheFrontCameraThenUpload() {
        // Camera 0 keeps the default facing and camera 1 faces front; the assertion after the
        // surface setup expects id 1 to be opened.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Only camera 1 gets a profile: 720p, 1280x720, the same size later passed to
        // surfaceChanged.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2_000_000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
        // Granting these permissions up front means no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        Account a = HomeTest.user("Uma", 0);
        Screens s = ProfileEditTest.profileEdit(a);
        // The screen is started from the profile editor, so the editor is the screen the flow
        // returns to once the upload finishes.
        s.current().startActivity(IntroVideoActivity.Companion.createIntent(s.current()));
        s.settle();
        s.click(R.id.uiStartRecording);
        assertTrue(s.current() instanceof VideoCaptureActivity);
        SurfaceView surface = s.view(R.id.surface_view);
        SurfaceHolder holder = surface.getHolder();
        // Each registered callback gets surfaceCreated and then surfaceChanged at 1280x720, the
        // order a real surface would follow; this is what leads the screen to open the camera.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 1280, 720);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The first tap starts recording and shows the label (visibility 0 is VISIBLE).
        s.click(R.id.surface_view);
        assertEquals(0, ((TextView) s.view(R.id.text_view_recording_label)).getVisibility());
        // The second tap stops recording and moves on to the confirm screen.
        s.click(R.id.surface_view);
        assertTrue(s.current() instanceof IntroVideoConfirmActivity);

        s.click(R.id.uiYes);
        // Confirming uploads the video, after which the server marks it received and stores its
        // address under the server's /files/ path.
        assertTrue(a.profile.get("videoReceived").getAsBoolean());
        assertTrue(a.profile.get("introVideo").getAsString().startsWith(s.server.url() + "/files/"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.success_upload_video), Screens.toast());
        assertTrue(s.current() instanceof ProfileEditActivity);
        // idleFor runs the main looper's delayed tasks, so the dialog exists before its message is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the notice follows the screen's close
        TextView notice = Screens.dialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_uploaded_but_it_will_take_some_time),
                notice.getText().toString());
    }
}
