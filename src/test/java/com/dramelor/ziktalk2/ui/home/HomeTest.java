/*
 * Drives the app through Robolectric from a logged-in launch to Home, then checks its startup
 * notices, tab pager, balance footer, public-calls switch and the More menu's rows. The static
 * helpers user, home and more are shared with other test classes. user creates an account on the
 * shared stub server. home logs that account in, launches the app and clears the startup dialogs.
 * more reaches a More row by its title. A test calls user first, then either home or its own logIn
 * and launch, and only then navigates through Screens.
 */
package com.dramelor.ziktalk2.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.ui.SupportActivity;
import com.dramelor.ziktalk2.ui.WebViewActivity;
import com.dramelor.ziktalk2.ui.home.more.MoreActivity;
import com.dramelor.ziktalk2.ui.home.more.MoreTitleValueInfo;
import com.dramelor.ziktalk2.ui.profileEdit.ProfileEditActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logged-in start reaches Home; its tabs, balance, public-calls switch and More menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** A logged-in session, then the app started from its launcher. */
    public static Screens home(Account a) {
        // Logging in before the launch is what makes the launcher route to Home rather than the
        // logged-out entry, and the assertion below checks this.
        TestUsers.logIn(TestServer.get(), a);
        Screens s = Screens.launch();
        assertTrue(s.current() instanceof HomeActivity);
        while (Screens.dialog() != null) s.click(R.id.uiOk); // the welcome-gem and rules notices
        return s;
    }

    /**
     * The returned Account is the server-side record, so later assertions read its balance and
     * profile from it directly.
     */
    public static Account user(String name, double balance) {
        return TestUsers.user(TestServer.get(), name, balance);
    }

    /** Opens More from Home, then the row with this title. */
    public static Screens more(Screens s, int title) {
        // The profile image is clicked only from Home; if More is already current, as after a
        // back() from one of its rows, it is reused.
        if (!(s.current() instanceof MoreActivity)) s.click(R.id.homeImageView);
        ListView list = s.view(R.id.activity_home_more_list);
        // The title is resolved through the current activity, so it matches the strings the list
        // was built with.
        String text = s.current().getString(title);
        // Only MoreTitleValueInfo items are compared, and any other kind of row is skipped;
        // contentEquals accepts any CharSequence title.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof MoreTitleValueInfo
                    && text.contentEquals(((MoreTitleValueInfo) list.getItemAtPosition(i)).getTitle())) {
                // The click passes no view and reuses the position as the id; settle lets the
                // started screen come up before it is returned.
                list.performItemClick(null, i, i);
                return s.settle();
            }
        // Putting the title text in the error shows which row was missing.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void welcomeGemsBalanceTabsAndBackTwiceToLeave() {
        Account a = user("Hana", 12.5);
        TestUsers.logIn(TestServer.get(), a);
        // The gem count is set after login but before launch, so Home's start shows the notice
        // with 30, the value read from uiAmount.
        G.INSTANCE.setWelcomeGems(30);
        Screens s = Screens.launch();
        assertTrue(s.current() instanceof HomeActivity);
        assertEquals("30", ((android.widget.TextView) s.view(R.id.uiAmount)).getText().toString());
        s.click(R.id.uiOk);
        // Confirming the notice resets the stored count to 0.
        assertEquals(0, G.INSTANCE.getWelcomeGems());
        s.click(R.id.uiOk); // the rules, shown once after the gems
        assertNull(Screens.dialog());
        // The footer shows the 12.5 balance as "12.5".
        assertEquals("12.5", TestUsers.text(s.current(), R.id.footerText));

        ViewPager pager = s.view(R.id.viewPager);
        // The pager has four pages, and the people tab selects index 1, the second page.
        assertEquals(4, pager.getAdapter().getCount());
        s.current().findViewById(R.id.view_tabbar_button_people).findViewById(R.id.button).performClick();
        s.settle();
        assertEquals(1, pager.getCurrentItem());

        // The first back only shows the exit toast and keeps Home alive; the second closes it,
        // leaving no current screen.
        s.back();
        assertEquals(s.current().getString(R.string.app_exit_confirm), Screens.toast());
        assertFalse(s.current().isFinishing());
        s.back();
        assertNull(s.current());
    }

    @Test
    public void publicCallsSwitchGoesOnlineAndOfflineOnTheServer() {
        Account a = user("Ivo", 0);
        Screens s = home(a);
        SwitchButton sw = s.view(R.id.switchButton);
        assertEquals(View.VISIBLE, sw.getVisibility());

        // A single ACTION_UP event is sent to the switch as the tap.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Turning the switch on asks in a two-button dialog, and its positive button is what makes
        // the server record online = 1.
        s.settle().click(R.id.dialog_two_button_hyob_button_positive);
        assertEquals(1, a.profile.get("online").getAsInt());
        assertTrue(sw.isChecked());

        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Turning it off shows a one-button dialog, and confirming it brings the server profile
        // back to online = 0.
        s.settle().click(R.id.dialog_one_button_hyob_button);
        assertEquals(0, a.profile.get("online").getAsInt());
        assertFalse(sw.isChecked());
    }

    @Test
    public void moreOpensProfileEditSupportAndFaq() {
        Screens s = home(user("Jun", 0));
        // The More screen shows the logged-in user's name.
        s.click(R.id.homeImageView);
        assertEquals("Jun", TestUsers.text(s.current(), R.id.uiName));

        more(s, R.string.edit_user_profile);
        assertTrue(s.current() instanceof ProfileEditActivity);
        // Going back returns to More, so the next more() call skips the image click.
        s.back();

        more(s, R.string.FAQ);
        assertTrue(s.current() instanceof WebViewActivity);
        s.back();

        more(s, R.string.support);
        assertTrue(s.current() instanceof SupportActivity);
        s.click(R.id.uiSend);
        // Sending with an empty message only shows the empty-field toast.
        assertEquals(s.current().getString(R.string.error_empty_field), Screens.toast());
        s.type(R.id.uiMessage, "The call dropped twice").click(R.id.uiSend);
        // outside records the intents that leave the app; the last one is a chooser carrying the
        // mail intent under EXTRA_INTENT.
        Intent mail = s.outside.get(s.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@appsite.example", mail.getDataString());
        assertEquals("The call dropped twice", mail.getStringExtra(Intent.EXTRA_TEXT));
        // After the mail is handed off, Support closes and More is current again.
        assertTrue(s.current() instanceof MoreActivity);
    }
}
