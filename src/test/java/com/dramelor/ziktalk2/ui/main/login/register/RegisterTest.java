/*
 * Drives the registration screens through the Screens helper and then checks what the server's
 * store kept for the new account and which activity ends up shown. The email and Google tests
 * start at the launcher and go through languagesAndName, then the account step, then photo, in
 * that order, because each helper expects the screen the previous one left. The phone test skips
 * the earlier screens by saving a filled RegisterDataPromise and starting the phone screen
 * directly. Emails and device names come from TestServer.unique, so accounts never collide within
 * one store.
 */
package com.dramelor.ziktalk2.ui.main.login.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.RegisterDataPromise;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.common.CommonSelectLanguageItemView;
import com.dramelor.ziktalk2.ui.dialog.CurrentDeviceDuplicateDialog;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.home.RegistrationCompleteDialog;
import com.dramelor.ziktalk2.ui.main.login.register.follow.RegisterFollowActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** Registering by email, with a Google account, and verifying a phone number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    /**
     * Each flow's results are read back from this server's store, by email, after the UI steps
     * finish.
     */
    private final StubServer server = TestServer.get();

    /** Each test registers from another phone: the server takes one account per device. */
    @Before
    public void anotherPhone() {
        // Build.DEVICE is set before any screen starts, so every registration in the class
        // presents a device name no earlier test used.
        ShadowBuild.setDevice(TestServer.unique("phone"));
    }

    /** The native language as the device's, the first learning language of the list, then the name. */
    private static String languagesAndName(Screens s, String name) {
        // The first Next accepts the native language already chosen, without touching the list.
        s.click(R.id.uiNext);
        // Row 0 is whatever the learning-language adapter put first; the test at the bottom relies
        // on that being the language its other account speaks.
        CommonSelectLanguageItemView first = (CommonSelectLanguageItemView) ((RecyclerView) s.view(R.id.uiList)).getChildAt(0);
        first.performClick();
        s.settle().click(R.id.uiNext).type(R.id.uiName, name).click(R.id.uiNext);
        // The code is returned so callers can compare it with the stored learnLangs.
        return first.getMLanguageCode();
    }

    /** Picks a photo in the gallery, crops it and confirms it. */
    private static void photo(Screens s) throws Exception {
        // A real 300x200 JPEG is written so the gallery answer points at a file that can be
        // decoded and cropped.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The step before must have fired a GET_CONTENT intent as the first outside intent;
        // otherwise the answer below would go to the wrong request.
        assertEquals(Intent.ACTION_GET_CONTENT, s.outside.get(0).getAction());
        // Answering with the file URI opens the crop screen, whose Done leads to the confirm step
        // with Yes.
        s.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))).click(R.id.uiDone).click(R.id.uiYes);
    }

    @Test
    public void byEmailWithAPhotoThenFollowRecommendationsAndHome() throws Exception {
        // A second account exists so the follow-recommendation step has someone to suggest.
        Store.Account other = server.store.createAccount(TestServer.unique("other") + "@example.com", "password1", "Kim");
        other.profile.addProperty("langs", "zh/5"); // speaks the first language on the learning list
        String email = TestServer.unique("a2") + "@example.com";
        Screens s = Screens.launch().click(R.id.uiRegister);
        String learning = languagesAndName(s, "Jo");
        s.type(R.id.uiEmail, email).type(R.id.uiPassword, "password1").click(R.id.uiNext);
        photo(s);

        assertEquals(RegisterFollowActivity.class, s.current().getClass());
        Store.Account a = server.store.byEmail(email);
        assertEquals("Jo", a.profile.get("name").getAsString());
        // The app stores the picked learning language with "/3" appended, e.g. "zh/3" when the
        // first row is zh.
        assertEquals(learning + "/3", a.profile.get("learnLangs").getAsString());
        // The photo was uploaded, since the stored image points under the server's /files/ path.
        assertTrue(a.profile.get("profileImg").getAsString().startsWith(server.url() + "/files/"));
        // The global user id already matches the new account, so the app is logged in straight
        // after registering.
        assertEquals(a.id, G.INSTANCE.getUserId());
        assertTrue(s.texts().contains(s.current().getString(R.string.register_follow_head)));
        // Two rows are expected on the follow-recommendation list.
        assertEquals(2, ((RecyclerView) s.view(R.id.uiListRegisterFollow)).getAdapter().getItemCount());

        s.click(R.id.uiNext);
        assertEquals(HomeActivity.class, s.current().getClass());
        // The completion dialog is looked up by its class name, which is the tag it must be shown
        // with.
        assertTrue(((HomeActivity) s.current()).getSupportFragmentManager().findFragmentByTag(RegistrationCompleteDialog.class.getName()) instanceof RegistrationCompleteDialog);
    }

    @Test
    public void withAGoogleAccountTheAccountsNameAndEmailCarryOver() throws Exception {
        String email = TestServer.unique("a3") + "@gmail.example";
        Screens s = Screens.launch().click(R.id.uiGoogleLogin);
        // The answer stands for the Google sign-in result; its "id" extra is what the server keeps
        // as extId at the end.
        s.answer(Activity.RESULT_OK, new Intent().putExtra("idToken", "token-" + email).putExtra("id", "g-" + email)
                .putExtra("displayName", "Gina").putExtra("email", email));
        // The returned language code is not needed here, so it is dropped.
        languagesAndName(s, "Gina");
        // With an external account the flow goes to this screen instead of the email and password
        // form.
        assertEquals(RegisterWithExternalAccountActivity.class, s.current().getClass());
        s.click(R.id.uiNext);
        photo(s);

        Store.Account a = server.store.byEmail(email);
        assertEquals("google", a.profile.get("registerType").getAsString());
        assertEquals("g-" + email, a.extId);
        assertEquals(RegisterFollowActivity.class, s.current().getClass());
    }

    @Test
    public void aPhoneNumberIsVerifiedWithTheCodeTheServerSent() {
        // The promise is filled as the earlier registration screens would have filled it, and
        // save() must run before the phone screen starts so that screen can read it.
        RegisterDataPromise p = RegisterDataPromise.Companion.newInstance();
        p.setRegisterType("email");
        p.setEmail(TestServer.unique("a4") + "@example.com");
        p.setPassword("hash");
        p.setName("Ha");
        p.setNativeLanguage("ko");
        p.setLearningLanguage("en");
        // The device id is this device's UUID, the same one the app would send itself.
        p.setDeviceId(com.dramelor.ziktalk2.andre.Utils.getDeviceUuid());
        RegisterDataPromise.Companion.save();
        Screens s = Screens.start(new Intent(G.getContext(), RegisterPhoneNumberActivity.class));
        // The country code depends on the spinner's preselected country, so it is read rather than
        // hard-coded.
        String code = ((com.dramelor.ziktalk2.data.CountryInfo) ((Spinner) s.view(R.id.uiSpinnerPhoneCode)).getSelectedItem()).getPhoneCode();
        // For code 82 this is "+82-5551234", the form in which the server stores and keys the
        // number.
        String phone = "+" + code + "-5551234";
        s.type(R.id.uiPhoneNumber, "5551234").click(R.id.uiNext);

        // The screen registers at once and goes on; back on it, the code from the SMS is typed in
        assertEquals(phone, server.store.byEmail(p.getEmail()).profile.get("phone").getAsString());
        // The server's sentCodes map is keyed by that full number, so the code typed is exactly
        // the one it sent.
        s.back().type(R.id.uiDigitCode, server.store.sentCodes.get(phone)).clickText("Done");
        assertTrue(server.store.verifiedPhones.contains(phone));
        // Once the number is verified, the duplicate-device dialog is expected.
        assertTrue(Screens.dialog() instanceof CurrentDeviceDuplicateDialog);
    }

    @Test
    public void aPasswordShorterThanEightIsRefused() {
        Screens s = Screens.launch().click(R.id.uiRegister);
        languagesAndName(s, "Jo");
        // "seven77" is seven characters, one short of the minimum.
        s.type(R.id.uiEmail, TestServer.unique("short") + "@example.com").type(R.id.uiPassword, "seven77").click(R.id.uiNext);
        // The refusal happens on this screen, so it stays current and only a toast appears.
        assertEquals(RegisterAccountActivity.class, s.current().getClass());
        assertEquals(s.current().getString(R.string.error_invalid_password_length), Screens.toast());
    }
}
