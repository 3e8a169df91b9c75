/*
 * Robolectric tests of the subscription ticket screens, run against the in-process stub server
 * from TestServer. Before each test, setUp creates a user with a zero balance and logs the app in
 * as them, so every test starts from a known account. A test adds a "lesson_month" ticket to the
 * server's store through ShopApi, opens SubscriptionsActivity, and steps through its dialog
 * fragments, which shown finds by class once they are attached. Results are checked on the ticket
 * JSON the store returned and on the owner's balance. waitFor is used wherever the change arrives
 * after the click rather than during it.
 */
package com.dramelor.ziktalk2.ui.subscription;

import static com.dramelor.ziktalk2.TestServer.waitFor;
import static com.dramelor.ziktalk2.TestUsers.logIn;
import static com.dramelor.ziktalk2.TestUsers.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.stub.server.ShopApi;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lesson subscription tickets, their first setup and their settings. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    private StubServer server;
    private Account owner;

    @Before
    public void setUp() {
        server = TestServer.get();
        // A zero start means the balance after the first setup is the advance alone, 0.5 in the
        // first test.
        owner = user(server, "Sora", 0);
        logIn(server, owner);
    }

    /**
     * Returns the first attached fragment of the type once waitFor has seen one, so a dialog the
     * activity shows after a click is found without knowing its tag.
     */
    private static <T extends Fragment> T shown(SubscriptionsActivity a, Class<T> type) {
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    private static void click(DialogFragment d, int id) {
        // View.performClick returns true only when a click listener ran, so this also fails on a
        // view with nothing wired to it.
        assertTrue(d.requireView().findViewById(id).performClick());
    }

    @Test
    public void aNewTicketIsSetUpWithItsDaysTimeAndAnAdvance() {
        JsonObject ticket = ShopApi.addSubscription(server.store, owner, "lesson_month");
        SubscriptionsActivity a = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        // The new ticket is not yet initialized, so the activity opens the setup dialog on its
        // own; the test never asks for it.
        SubscriptionDetailDialogFragment setup = shown(a, SubscriptionDetailDialogFragment.class);
        assertEquals(View.VISIBLE, setup.requireView().findViewById(R.id.uiMessageForInit).getVisibility());
        click(setup, R.id.uiMon);
        click(setup, R.id.uiWed);
        click(setup, R.id.uiOk);
        waitFor(() -> ticket.get("initialized").getAsBoolean());
        // Days are one character per weekday, with Sunday at position 0: Mon and Wed set positions
        // 1 and 3, giving 0101000.
        assertEquals("0101000", ticket.get("days").getAsString());
        assertEquals(1, ticket.get("countCur").getAsInt());
        // The owner started at 0, so the server now holds just the advance; the next wait checks
        // that the profile the app keeps in G reaches the same 0.5.
        assertEquals(0.5, owner.balance(), 0);
        waitFor(() -> Double.valueOf(0.5).equals(com.dramelor.ziktalk2.G.INSTANCE.getUserProfile().getBalance()));
    }

    @Test
    public void aHoldLeavesOnlyCancellingTheHold() {
        JsonObject ticket = ShopApi.addSubscription(server.store, owner, "lesson_month");
        // Marking the ticket as set up keeps the setup dialog from opening, and 0010100 (Tue and
        // Thu) is where the two-days title checked below comes from.
        ticket.addProperty("initialized", true);
        ticket.addProperty("days", "0010100");
        Screens s = Screens.launch().click(R.id.homeImageView); // More, from Home's menu button
        // The More screen's row is found by its text, so this follows the subscription_ticket
        // string as the app shows it.
        SubscriptionsActivity a = (SubscriptionsActivity) s.clickRow(R.id.activity_home_more_list, s.current().getString(R.string.subscription_ticket)).current();
        RecyclerView list = a.findViewById(R.id.uiListSubscriptions);
        // The single ticket yields three adapter rows; the ticket's own row is child 1, which the
        // lines below use.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Running the main looper lays the RecyclerView out; until then getChildAt finds no row
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("2 days a week", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.uiTitle)).getText().toString());
        list.getChildAt(1).findViewById(R.id.uiSettingsTouch).performClick();
        SubscriptionSettingDialogFragment settings = shown(a, SubscriptionSettingDialogFragment.class);
        click(settings, R.id.uiHold);
        SubscriptionHoldingDialogFragment hold = shown(a, SubscriptionHoldingDialogFragment.class);
        click(hold, R.id.uiOk);
        // The server has recorded the hold once the ticket carries a hold date; the app's
        // confirmation toast is then awaited on its own.
        waitFor(() -> ticket.has("holdDateUnixSeconds"));
        waitFor(() -> "Your subscription has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ticket.get("cumulativeHolds").getAsInt());

        list.getChildAt(1).findViewById(R.id.uiSettingsTouch).performClick();
        // idle() runs the queued main-thread work so the reopened settings dialog exists before
        // getInstance is read.
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionSettingDialogFragment again = SubscriptionSettingDialogFragment.Companion.getInstance().get();
        // With a hold on, changing days is disabled and cancelling the hold is offered, the one
        // action the test name says is left.
        assertFalse(again.requireView().findViewById(R.id.uiChangeDays).isEnabled());
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.uiCancelHold).getVisibility());
    }
}
