/*
 * UI tests of the Settings screen, reached through HomeTest's helpers: a logged-in user lands on
 * Home, opens More and then Settings. The tests click through with Screens and check the stored
 * notification settings, dialogs, loaded web pages and toasts. The blocked-users test fills the
 * StubServer's block table directly and checks that confirming an unblock empties it and shows the
 * empty state.
 */
package com.dramelor.ziktalk2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.ui.block.BlockListActivity;
import com.dramelor.ziktalk2.ui.dialog.NoticeDialog;
import com.dramelor.ziktalk2.ui.home.HomeTest;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings from More, its notification switches, rules, policies; blocked users. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void notificationSwitchesRulesPolicyAndVersion() {
        Screens s = HomeTest.more(HomeTest.home(HomeTest.user("Kai", 0)), R.string.settings);
        assertTrue(s.current() instanceof SettingsActivity);
        // In the default English configuration the business-info row is hidden; the Korean test
        // below shows it.
        assertEquals(View.GONE, s.view(R.id.uiBusinessInfo).getVisibility());

        s.click(R.id.uiNotifications);
        SwitchButton sound = s.view(R.id.uiSwitchSound);
        assertTrue(sound.isEnabled());
        // Turning notifications off is saved in G and disables the sound switch, which depends on
        // it.
        s.click(R.id.uiSwitchNotifications);
        assertFalse(G.INSTANCE.getNotificationSettings().getMessageNotifications());
        assertFalse(sound.isEnabled());
        // Going back returns to Settings so the next rows can be clicked.
        s.back();

        s.click(R.id.uiRules);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        // The rules notice is closed with its OK button before the next row is tried.
        s.click(R.id.uiOk);

        s.click(R.id.uiPrivacyPolicy);
        assertTrue(s.current() instanceof WebViewActivity);
        // Robolectric records the URL the WebView was asked to load without fetching it.
        assertEquals("https://www.appsite.example/privacy-policy", shadowOf((WebView) s.view(R.id.uiWebview)).getLastLoadedUrl());
        s.back();

        s.click(R.id.uiVersion);
        // Tapping the version row shows the version name as a toast.
        assertEquals("7.0.9", Screens.toast());
    }

    /**
     * The ko-rKR qualifier runs this test in the Korean locale, where the business-info row
     * appears.
     */
    @Test
    @Config(qualifiers = "ko-rKR")
    public void businessInfoOnlyInKorean() {
        Screens s = HomeTest.more(HomeTest.home(HomeTest.user("Lee", 0)), R.string.settings);
        s.click(R.id.uiBusinessInfo);
        assertTrue(s.current() instanceof BusinessInfoActivity);
        assertEquals("https://www.appsite.example/business-info", shadowOf((WebView) s.view(R.id.uiWebview)).getLastLoadedUrl());
    }

    @Test
    public void unblockAfterConfirmation() {
        Account me = HomeTest.user("Mia", 0), other = HomeTest.user("Noa", 0);
        Screens s = HomeTest.more(HomeTest.home(me), R.string.settings);
        // The block is stored after login but before the list opens, so the list loads it from the
        // server. The set is mutable because unblocking removes from it.
        s.server.store.blocks.put(me.id, new LinkedHashSet<>(Collections.singletonList(other.id)));
        s.click(R.id.uiBlockedUsers);
        assertTrue(s.current() instanceof BlockListActivity);
        RecyclerView list = s.view(R.id.uiList);
        View row = list.getChildAt(0);
        assertEquals("Noa", TestUsers.text(row, R.id.uiName));

        row.performClick();
        // Cancelling the confirmation leaves the block in place.
        s.settle().click(R.id.dialog_two_button_hyob_button_negative);
        assertEquals(1, s.server.store.blocks.get(me.id).size());
        row.performClick();
        // Confirming removes the block on the server; the list is then empty and shows its
        // empty-state balloon.
        s.settle().click(R.id.dialog_two_button_hyob_button_positive);
        assertTrue(s.server.store.blocks.get(me.id).isEmpty());
        assertEquals(View.VISIBLE, s.view(R.id.uiContainerEmpty).getVisibility());
        assertEquals(s.current().getString(R.string.block_list_empty), TestUsers.text(s.current(), R.id.uiBalloonNormalGuideText));
    }
}
