/*
 * Drives login from the launcher against the shared test server's store. logIn goes through the
 * logged-out entry to the email form, and each test checks the screen, the toast and G's session
 * afterward. Emails come from TestServer.unique, so accounts made by earlier tests never clash.
 */
package com.dramelor.ziktalk2.ui.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with email and password, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The shared server's store; tests create accounts in it and read its tickets.
     */
    private final Store store = TestServer.get().store;

    /** Launcher, then "Log in" on the logged-out entry, then the email and password typed in. */
    static Screens logIn(String email, String password) {
        // The first uiLogin is the entry screen's button; the second submits the form.
        return Screens.launch().click(R.id.uiLogin)
                .type(R.id.uiEmail, email).type(R.id.uiPassword, password).click(R.id.uiLogin);
    }

    @Test
    public void theRightPasswordOpensHomeWithTheServersSession() {
        Store.Account a = store.createAccount(TestServer.unique("a1") + "@example.com", "password1", "Park");
        Screens s = logIn(a.email(), "password1");
        assertEquals(HomeActivity.class, s.current().getClass());
        assertEquals(a.id, G.INSTANCE.getUserId());
        // The ticket G now holds is the one the store issued for this account.
        assertEquals(a.id, store.tickets.get(G.INSTANCE.getTicket()));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnTheForm() {
        Store.Account a = store.createAccount(TestServer.unique("a1") + "@example.com", "password1", "Park");
        Screens s = logIn(a.email(), "password2");
        assertEquals(LoginActivity.class, s.current().getClass());
        assertEquals(s.current().getString(R.string.login_fail_email_password_incorrect), Screens.toast());
        // The failed login leaves the app as a guest.
        assertTrue(G.INSTANCE.isGuest());
    }

    @Test
    public void aGoogleLoginThatCannotReachTheServerTakesItsIndicatorDown() {
        // Clicking Google login waits for a sign-in result, answered below.
        Screens s = Screens.launch().click(R.id.uiGoogleLogin);
        // The server is down only while the sign-in result is delivered.
        s.server.down = true;
        s.answer(Activity.RESULT_OK, new Intent().putExtra("idToken", "token-g").putExtra("id", "g-1")
                .putExtra("displayName", "Gina").putExtra("email", "gina@gmail.example"));
        s.server.down = false;
        assertEquals(s.current().getString(R.string.connection_problem), Screens.toast());
        // No dialog is left open after the failure.
        assertNull(Screens.dialog());
    }

    @Test
    public void aTooShortPasswordIsRefusedBeforeAnythingIsSent() {
        // Counted before, so any session issued by the server would show up in the count.
        int before = store.tickets.size();
        Screens s = logIn("someone@example.com", "abcd");
        assertEquals(s.current().getString(R.string.error_invalid_password), ((EditText) s.view(R.id.uiPassword)).getError().toString());
        // No ticket was issued, so the server never logged anyone in.
        assertEquals(before, store.tickets.size());
    }
}
