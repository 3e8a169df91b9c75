/*
 * Builds the QR code screen for a logged-in user directly with Robolectric and checks that the
 * user's own code is drawn, saved and shared through the app's file provider. It then switches to
 * scanning and returns a gallery picture holding another user's code as the pick result. Reading
 * that code must finish the screen and open the other user's profile with their id. Permissions
 * and the static scan-only flag are set before the activity is built, because it reads that shared
 * state during setup.
 */
package com.dramelor.ziktalk2.ui.qrCode;

import static com.dramelor.ziktalk2.ui.people.PeopleFixture.await;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.logIn;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.global.GlobalHelper;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** QR codes: the user's own code, saved and shared, and another user's code read from a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {
    /**
     * Users get names from TestServer.unique so they don't clash on this shared server.
     */
    private final StubServer s = TestServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myCodeShowsAndAFriendsCodeFromTheGalleryOpensTheirProfile() throws Exception {
        // Each user has one language at level 5 and another at level 2; the trailing zeros are
        // passed as they stand.
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0), friend = user(s, TestServer.unique("Friend"), "ko/5", "en/2", 0, 0);
        logIn(s, me);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The flag lives on the companion and outlives any single activity, so it is set
        // explicitly here.
        QRCodeActivity.Companion.setScanOnly(false);
        // Tab 0 opens on the user's own code; id and name tell the screen whose code to draw.
        Intent intent = new Intent(app, QRCodeActivity.class).putExtra("tab", 0).putExtra("id", me.id).putExtra("name", "Me");
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        ImageView code = a.findViewById(R.id.uiUserQRCodeImage);
        assertNotNull(code.getDrawable());
        a.findViewById(R.id.uiSave).performClick();
        // Saving writes the code image and reports success with a toast.
        assertEquals(a.getString(R.string.qr_code_save_succeed), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.uiShareToOtherApp).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the real share intent. The streamed
        // image must come from the app's file provider authority.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.dramelor.ziktalk2.fronty.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        a.findViewById(R.id.uiScanQRCode).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.uiHolderScanQRCode).getVisibility());
        a.findViewById(R.id.uiScanFromGallery).performClick();
        // The gallery pick is started for a result, and receiveResult below answers that same
        // intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = new File(app.getCacheDir(), "friend-qr.png");
        // The friend's id follows a prefix in the encoded text. It is drawn at 400x400 with the
        // app's own generator and saved as PNG at quality 100 so the scanner reads clean modules.
        Bitmap bitmap = GlobalHelper.INSTANCE.createQrCode("ZIKTALK:uid/" + friend.id, 400, 400);
        try (FileOutputStream out = new FileOutputStream(picture)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture is handled asynchronously, so the test polls until the activity is
        // finishing before looking for the profile it started.
        await(a::isFinishing);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend.id, profile.getStringExtra("id"));
    }
}
