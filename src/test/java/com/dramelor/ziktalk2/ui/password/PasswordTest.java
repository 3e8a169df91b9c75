/*
 * Exercises the forgotten-password and change-password screens against the server's store. Each
 * test gets a new account whose password is "password1", because the field is initialised again
 * for every test instance. Codes are taken from the store's sentCodes under "reset:" plus the
 * account id, and passwordIs rebuilds the stored hash to prove the server actually saved the new
 * password. changePassword sets a ticket and profile first so the launcher lands on Home logged
 * in.
 */
package com.dramelor.ziktalk2.ui.password;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.global.GlobalLogin;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.change.ChangePasswordActivity;
import com.dramelor.ziktalk2.ui.home.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resetting a forgotten password with a mailed code, and changing it while logged in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final StubServer server = TestServer.get();
    /**
     * JUnit makes a new instance for each test method, so no test sees another's password change.
     */
    private final Store.Account account = server.store.createAccount(TestServer.unique("pw") + "@example.com", "password1", "Yun");

    private boolean passwordIs(String plain) {
        // The plain text is hashed with SHA-256 and then bcrypt with the account's salt, the same
        // chain the stored value came from, so a match means the server holds this password.
        return GlobalLogin.INSTANCE.bcryptHash(GlobalLogin.INSTANCE.sha256Hash(plain), account.salt).equals(account.password);
    }

    /** On the code screen: the mailed code, then the new password twice; the minute's countdown runs out first. */
    private Screens codeAndNewPassword(Screens s, String password) {
        // The main looper's clock is moved on 61 seconds, one past the minute, before any typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The first Next checks the code; only then do the new-password fields and Complete
        // appear.
        return s.type(R.id.uiDigitCode, server.store.sentCodes.get("reset:" + account.id)).click(R.id.uiNext)
                .type(R.id.uiPassword, password).type(R.id.uiConfirmPassword, password).click(R.id.uiComplete);
    }

    /** A saved session, the launcher, Home's menu, "Edit profile", then "Change password". */
    private Screens changePassword() {
        // Profile and ticket must both be set before launch, or the launcher will not treat the
        // session as logged in.
        G.INSTANCE.setUserProfile(StubServer.GSON.fromJson(account.profile, UserProfileData.class));
        G.INSTANCE.setTicket(server.store.issueTicket(account));
        // The home image opens the "more" menu list that the next line searches.
        Screens s = Screens.launch().click(R.id.homeImageView);
        s.clickRow(R.id.activity_home_more_list, s.current().getString(R.string.edit_user_profile));
        s.clickRow(R.id.uiList, s.current().getString(R.string.change_password));
        assertEquals(ChangePasswordActivity.class, s.current().getClass());
        return s;
    }

    @Test
    public void aForgottenPasswordIsFoundByEmailResetWithTheMailedCodeAndLogsIn() {
        // From the login screen the typed email carries into account search, and the email radio
        // chooses a mailed code over a phone code.
        Screens s = Screens.launch().click(R.id.uiLogin).type(R.id.uiEmail, account.email()).click(R.id.uiForgotPassword)
                .click(R.id.activity_find_account_button_find).click(R.id.uiRadioEmail).click(R.id.activity_find_account_info_button_next);
        codeAndNewPassword(s, "newpassword1");
        assertEquals(HomeActivity.class, s.current().getClass());
        assertEquals(account.id, G.INSTANCE.getUserId());
        // The reset logs the user in, and the new password is the one the server keeps.
        assertEquals(true, passwordIs("newpassword1"));
    }

    @Test
    public void whileLoggedInTheForgottenPathResetsItToo() {
        // The same reset path is reached from the change screen's forgot link while logged in.
        Screens s = changePassword().click(R.id.uiForgotPassword).click(R.id.uiRadioEmail).click(R.id.uiNext);
        codeAndNewPassword(s, "another77");
        assertEquals(true, passwordIs("another77"));
    }

    @Test
    public void aWrongCodeIsRefusedByTheServer() {
        Screens s = changePassword().click(R.id.uiForgotPassword).click(R.id.uiRadioEmail).click(R.id.uiNext);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The wrong code always differs from the one sent: "111111" if the real code happens to be
        // "000000", otherwise "000000".
        String wrong = server.store.sentCodes.get("reset:" + account.id).equals("000000") ? "111111" : "000000";
        s.type(R.id.uiDigitCode, wrong).click(R.id.uiNext);
        // A refused code keeps the verify screen current.
        assertEquals(VerifyPasswordResetCodeActivity.class, s.current().getClass());
        assertEquals(s.current().getString(R.string.phone_verification_wrong), Screens.toast());
    }

    @Test
    public void changingNeedsTheRightCurrentPassword() {
        // "password9" is wrong on purpose, since the account was made with "password1".
        Screens s = changePassword().type(R.id.uiOriginalPassword, "password9")
                .type(R.id.uiPassword, "password2").type(R.id.uiConfirmPassword, "password2").click(R.id.uiUpdate);
        assertEquals(s.current().getString(R.string.original_password_incorrect), Screens.toast());
        // Only the current password is retyped; the new ones stay in their fields from the failed
        // try.
        s.type(R.id.uiOriginalPassword, "password1").click(R.id.uiUpdate);
        assertEquals(true, passwordIs("password2"));
    }
}
