/*
 * Launches the app from its launcher through Screens and checks each way the start-up checks can
 * end. With no session it opens the logged-out entry. A session stored in the older ProfileData
 * form opens Home. A downed StubServer shows the 504 dialog, and a server minimum above the app's
 * version forces an update. The server fields a test changes are reset in serverBack.
 */
package com.dramelor.ziktalk2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.ProfileData;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.dialog.Error504Dialog;
import com.dramelor.ziktalk2.ui.dialog.OneButtonForceDialog;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher's checks, then the logged-out entry or Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final StubServer server = TestServer.get();

    @After
    public void serverBack() {
        server.down = false;
        server.store.minVersion = "0";
    }

    @Test
    public void launcherChecksTheServerAndTheVersionThenOpensTheLoggedOutEntry() {
        Screens s = Screens.launch();
        assertEquals(MainActivity.class, s.current().getClass());
        // The text comes from the English resources.
        assertTrue(s.texts().contains("Sign up with email"));
    }

    @Test
    public void aLegacySessionIsMovedOverAndOpensHomeWithItsPushTokenRegistered() {
        Store.Account a = server.store.createAccount(TestServer.unique("s2") + "@example.com", "password1", "Lee");
        ProfileData legacy = new ProfileData();
        legacy.setId(a.id);
        legacy.setTicket(server.store.issueTicket(a));
        // Only the older ProfileData is set; the launch itself has to move it over.
        G.INSTANCE.setProfileData(legacy);

        Screens s = Screens.launch();
        assertEquals(HomeActivity.class, s.current().getClass());
        // Once moved, the old record is cleared, and its ticket and id now sit in the current
        // session fields.
        assertNull(G.INSTANCE.getProfileData());
        assertEquals(legacy.getTicket(), G.INSTANCE.getTicket());
        assertEquals(a.id, G.INSTANCE.getUserId());
        // During the launch the app stored a push token on the server for the account's device.
        assertTrue(a.device.has("pushToken"));
    }

    @Test
    public void aServerThatIsDownShowsThe504Dialog() {
        server.down = true;
        Screens s = Screens.launch();
        assertTrue(Screens.dialog() instanceof Error504Dialog);
        // The app stays on VersionCheckActivity behind the dialog.
        assertEquals(VersionCheckActivity.class, s.current().getClass());
    }

    @Test
    public void anAppOlderThanTheServersMinimumMustUpdate() {
        // A minimum of 1.1 is above this build's version, so the update dialog must appear.
        server.store.minVersion = "1.1";
        Screens s = Screens.launch();
        assertTrue(Screens.dialog() instanceof OneButtonForceDialog);
        s.click(R.id.dialog_one_button_hyob_button);
        // s.outside collects intents meant for other apps; the dialog's button opens the app's
        // store page.
        assertTrue(s.outside.get(0).getDataString().startsWith("market://details?id=com.dramelor.ziktalk2"));
    }
}
