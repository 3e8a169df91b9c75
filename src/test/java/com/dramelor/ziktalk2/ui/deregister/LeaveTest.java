/*
 * Walks the two ways out of Settings against the StubServer. One is logout. The other is the
 * deregister flow of request, reason and confirmation, with its restore offer at the next login
 * and a cancel path. Each test instance creates its own account and ticket in the server store,
 * sets them through G before launching, and then checks the current activity together with the
 * store's ticket map or the account's flag bits.
 */
package com.dramelor.ziktalk2.ui.deregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging out, and deleting the account in three steps then restoring it at login; both from Settings. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    private final StubServer server = TestServer.get();
    /**
     * TestServer.unique gives every test instance a new email, so accounts never collide in the
     * store.
     */
    private final Store.Account account = server.store.createAccount(TestServer.unique("leave") + "@example.com", "password1", "Seo");
    private final String ticket = server.store.issueTicket(account);

    /** A saved session, the launcher, then Home's menu button, then "Settings" in More. */
    private Screens settings() {
        G.INSTANCE.setUserProfile(StubServer.GSON.fromJson(account.profile, UserProfileData.class));
        G.INSTANCE.setTicket(ticket);
        // Settings is reached as a user would get there: the launcher, then the home image view,
        // then the row of the more list labelled with the settings string.
        Screens s = Screens.launch().click(R.id.homeImageView);
        return s.clickRow(R.id.activity_home_more_list, s.current().getString(R.string.settings));
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerAndReturnsToTheEntry() {
        Screens s = settings().click(R.id.uiLogout);
        assertEquals(MainActivity.class, s.current().getClass());
        assertTrue(G.INSTANCE.isGuest());
        // The ticket is gone from the server's map, so logout ended the session there too.
        assertFalse(server.store.tickets.containsKey(ticket));
    }

    @Test
    public void aDeletedAccountIsOfferedBackAtLoginAndRestored() {
        // Request, a typed reason, next, and a second request make up the three deregister steps.
        Screens s = settings().click(R.id.uiDeregister).click(R.id.uiRequest)
                .type(R.id.uiReason, "too busy").click(R.id.uiNext).click(R.id.uiRequest);
        assertEquals(MainActivity.class, s.current().getClass());
        assertTrue(G.INSTANCE.isGuest());
        assertEquals("too busy", account.deregisterReason);
        // Masking with FLAG_DEREGISTERED checks that bit alone, whatever other flags the account
        // holds.
        assertEquals(Store.FLAG_DEREGISTERED, account.flags() & Store.FLAG_DEREGISTERED);

        s.click(R.id.uiLogin).type(R.id.uiEmail, account.email()).type(R.id.uiPassword, "password1").click(R.id.uiLogin);
        // A login to a deregistered account lands on DeregisterRestoreActivity instead of Home.
        assertEquals(DeregisterRestoreActivity.class, s.current().getClass());
        s.click(R.id.uiRestore);
        assertEquals(HomeActivity.class, s.current().getClass());
        // Restoring clears the deregistered bit and goes on to Home.
        assertEquals(0, account.flags() & Store.FLAG_DEREGISTERED);
    }

    @Test
    public void cancellingTheLastStepClosesEveryStepAndKeepsTheAccount() {
        // Cancel on the last step closes the earlier steps too, so Settings is on screen again.
        Screens s = settings().click(R.id.uiDeregister).click(R.id.uiRequest).click(R.id.uiNext).click(R.id.uiCancel);
        assertEquals(com.dramelor.ziktalk2.ui.SettingsActivity.class, s.current().getClass());
        assertEquals(0, account.flags() & Store.FLAG_DEREGISTERED);
    }
}
