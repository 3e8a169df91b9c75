/*
 * Robolectric tests of the wallet: the balance and transfer history on Home's wallet page, the
 * paged full history, sending ZIK by typed or scanned address, the amount checks, the receive
 * screen and the exchange links. Each test creates its users with balances on the stub server from
 * TestServer and records transfers straight into its store with WalletApi.record before the app
 * reads them. walletPage logs a user in, launches the app, dismisses the startup notices and opens
 * the wallet tab. sendTo instead builds SendZikActivity directly and drives it to the amount
 * dialog. setUp runs before every test and clears GlobalWallet's instance by reflection.
 */
package com.dramelor.ziktalk2.ui.wallet;

import static com.dramelor.ziktalk2.TestServer.waitFor;
import static com.dramelor.ziktalk2.TestUsers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.global.GlobalWallet;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.stub.server.WalletApi;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.wallet.activity.WalletTransactionActivity;
import com.dramelor.ziktalk2.ui.wallet.exchange.ExchangeActivity;
import com.dramelor.ziktalk2.ui.wallet.recive.ReceiveZikActivity;
import com.dramelor.ziktalk2.ui.wallet.send.SendZikActivity;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Balance and history, sending (typed and scanned), receiving, exchange links. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // GlobalWallet keeps the addresses of whoever used it first in this JVM
        Field f = GlobalWallet.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private Account user(String name, double balance) {
        return TestUsers.user(server, name, balance);
    }

    private void logIn(Account a) {
        TestUsers.logIn(server, a);
    }

    private static void click(Activity a, int id) {
        // Fails the test when the view has no click listener, since performClick then returns
        // false.
        assertTrue(a.findViewById(id).performClick());
    }

    /** SendZikActivity with the address typed and accepted, the amount dialog showing the balance. */
    private SendZikActivity sendTo(String address, String balanceShown) {
        SendZikActivity a = Robolectric.buildActivity(SendZikActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.send_zik_address_edittext)).setText(address);
        click(a, R.id.activity_send_zik_button);
        // Waiting for the amount dialog's balance text shows that the server accepted the address
        // and the balance arrived; balanceShown is in its text form, such as 15000.0.
        waitFor(() -> text(a, R.id.send_zik_amount_dialog_price_value).equals(balanceShown));
        return a;
    }

    /** The app started logged in, on Home's wallet page. */
    private Screens walletPage(Account a) {
        logIn(a);
        Screens s = Screens.launch();
        // s.texts() is the failure message, so a run that lands on another screen reports what
        // that screen shows.
        assertTrue(s.texts(), s.current() instanceof HomeActivity);
        while (Screens.dialog() != null) s.click(R.id.uiOk); // the welcome and rules notices
        s.current().findViewById(R.id.view_tabbar_button_wallet).findViewById(R.id.button).performClick();
        return s.settle();
    }

    private static View row(RecyclerView list, int i) {
        // Idling 100 ms of main-looper time lets the list lay out first; getChildAt counts
        // laid-out child views, so i is a position among the rows on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(i);
    }

    @Test
    public void balanceRecentAndFullHistoryShowBothSidesOfTransfers() {
        Account alice = user("Alice", 30000), bob = user("Bob", 12000);
        // Two transfers in opposite directions: Alice sends Bob 5000 and Bob sends Alice 700, so
        // Bob's history has one of each side.
        WalletApi.record(server.store, 0, "Send ZIK", alice, bob, 5000);
        WalletApi.record(server.store, 0, "Send ZIK", bob, alice, 700);
        Screens s = walletPage(bob);
        // The page shows 12000.0, the balance Bob was created with; the test expects the recorded
        // transfers to appear as history only, without moving the balance the page reads.
        assertEquals("12000.0", text(s.current(), R.id.zikBalanceValue));
        RecyclerView recent = s.view(R.id.view_wallet_transaction_recycler);
        assertEquals(2, recent.getAdapter().getItemCount());
        // Row 0 is the transfer recorded last, Bob's 700 to Alice, shown with a minus since Bob
        // paid; row 1, the 5000 received, names Alice as the other party.
        assertEquals("- 700.0 ZIK", text(row(recent, 0), R.id.view_wallet_transaction_simple_item_text_value));
        assertEquals("Alice", text(row(recent, 1), R.id.view_wallet_transaction_simple_item_text_name));

        s.click(R.id.view_wallet_transaction_button_more);
        assertTrue(s.current() instanceof WalletTransactionActivity);
        RecyclerView all = s.view(R.id.activity_wallet_transaction_list);
        assertEquals(2, all.getAdapter().getItemCount());
        // In the full list the 5000 from Alice is again row 1, now shown with a plus as money
        // received.
        assertEquals("+ 5000.0 ZIK", text(row(all, 1), R.id.view_wallet_transaction_text_value));
    }

    @Test
    public void theFullHistoryPagesToItsLastTransfer() {
        Account alice = user("Alice", 30000), bob = user("Bob", 12000);
        // 24 transfers to Bob, of 100 up to 123, so the full history must ask for further pages to
        // show them all.
        for (int i = 0; i < 24; i++) WalletApi.record(server.store, 0, "Send ZIK", alice, bob, 100 + i);
        Screens s = walletPage(bob);
        s.click(R.id.view_wallet_transaction_button_more);
        RecyclerView all = s.view(R.id.activity_wallet_transaction_list);
        for (int i = 0; i < 10; i++) { // each layout reaches the list's end, which asks for the next page
            row(all, 0);
            // An exact 480 by 20000 size gives room for every loaded row, so the last one is
            // bound; ten rounds only caps the loop, and the count check below decides the test.
            all.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            all.layout(0, 0, 480, 20000);
        }
        assertEquals(24, all.getAdapter().getItemCount());
    }

    @Test
    public void sendingLowersTheSenderByAmountAndFeeAndPaysTheRecipient() {
        Account alice = user("Alice", 50000), bob = user("Bob", 0);
        Screens s = walletPage(alice).click(R.id.view_wallet_button_send_zik);
        assertTrue(s.current() instanceof SendZikActivity);
        // Bob's swap address, as WalletApi forms it, is typed and submitted; the amount dialog
        // then shows Alice's 50000.0.
        s.type(R.id.send_zik_address_edittext, WalletApi.address("swap", bob)).click(R.id.activity_send_zik_button);
        assertEquals("50000.0", text(s.current(), R.id.send_zik_amount_dialog_price_value));
        s.type(R.id.send_zik_amount_dialog_edittext, "20000");
        // A 20000 send totals 21,000: 1000 on top of the amount, written with a thousands
        // separator.
        assertEquals("21,000", text(s.current(), R.id.send_zik_amount_dialog_total_value));
        s.click(R.id.send_zik_amount_dialog_confirm_button);
        assertEquals(View.VISIBLE, s.current().findViewById(R.id.send_zik_view).getVisibility());
        // Alice pays the total, 50000 - 21000 = 29000, while Bob receives only the 20000 sent.
        assertEquals(29000.0, alice.balance(), 0);
        assertEquals(20000.0, bob.balance(), 0);
    }

    @Test
    public void aScannedAddressFillsTheAddressField() {
        Account bob = user("Bob", 0);
        logIn(user("Alice", 0));
        SendZikActivity a = Robolectric.buildActivity(SendZikActivity.class).setup().get();
        click(a, R.id.send_zik_address_button);
        // Robolectric records the scanner intent instead of starting it; the result is handed back
        // below as a finished scan would return it, with the address in SCAN_RESULT.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", WalletApi.address("swap", bob)));
        assertEquals(WalletApi.address("swap", bob), text(a, R.id.send_zik_address_edittext));
        // The scanned address enables the send button just as a typed one would.
        assertTrue(a.findViewById(R.id.activity_send_zik_button).isEnabled());
    }

    @Test
    public void anAddressTheServerDoesNotKnowIsRefused() {
        logIn(user("Alice", 50000));
        SendZikActivity a = Robolectric.buildActivity(SendZikActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.send_zik_address_edittext)).setText("0x1234");
        // 0x1234 matches no account's address, so the server refuses it: the error text shows, the
        // button stays disabled and the amount dialog never opens.
        click(a, R.id.activity_send_zik_button);
        waitFor(() -> a.findViewById(R.id.activity_send_zik_text_invalid_address).getVisibility() == View.VISIBLE);
        assertFalse(a.findViewById(R.id.activity_send_zik_button).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.activity_send_zik_dialog_amount).getVisibility());
    }

    @Test
    public void anAmountBelowTheMinimumOrOverTheBalanceCannotBeSent() {
        Account bob = user("Bob", 0);
        logIn(user("Alice", 15000));
        SendZikActivity a = sendTo(WalletApi.address("wallet", bob), "15000.0");
        EditText amount = a.findViewById(R.id.send_zik_amount_dialog_edittext);
        // 9000 is under the minimum: confirming is disabled, but no error text appears for it.
        amount.setText("9000");
        assertFalse(a.findViewById(R.id.send_zik_amount_dialog_confirm_button).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.send_zik_amount_dialog_error_text).getVisibility());
        // 14500 alone fits in the 15000 balance, so the test expects the check to count more than
        // the bare amount, such as the fee that made 20000 into 21,000 in the sending test.
        amount.setText("14500");
        assertFalse(a.findViewById(R.id.send_zik_amount_dialog_confirm_button).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.send_zik_amount_dialog_error_text).getVisibility());
        // Neither refused amount reached Bob.
        assertEquals(0.0, bob.balance(), 0);
    }

    @Test
    public void receivingShowsTheSwapAddressAsTextAndQrAndCopiesIt() {
        Account bob = user("Bob", 0);
        Screens s = walletPage(bob).click(R.id.view_wallet_button_wallet_address);
        Activity r = s.current();
        assertTrue(r instanceof ReceiveZikActivity);
        // The receive screen shows Bob's swap address, the same form that senders type.
        assertEquals(WalletApi.address("swap", bob), text(r, R.id.etWallatAddress));
        // A drawable on qrCode is the only check on the QR image; its content is not read.
        assertTrue(((ImageView) r.findViewById(R.id.qrCode)).getDrawable() != null);
        s.click(R.id.copyText);
        ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the address in the first item of the primary clip.
        assertEquals(WalletApi.address("swap", bob), clip.getPrimaryClip().getItemAt(0).getText().toString());

        G.INSTANCE.logout(r); // what Settings' log out runs; the next user sees their own address
        Account carol = user("Carol", 0);
        // After the logout and a new login, the screen shows Carol's address, not Bob's from the
        // first half of the test.
        s = walletPage(carol).click(R.id.view_wallet_button_wallet_address);
        assertEquals(WalletApi.address("swap", carol), text(s.current(), R.id.etWallatAddress));
    }

    @Test
    public void exchangeCardsOpenTheExchangesSites() {
        // ExchangeActivity is built directly, with no user logged in.
        ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        click(a, R.id.btnProbit);
        // The Probit card starts a view of the exchange's site, read back as the data of the next
        // started activity.
        assertEquals("https://www.probit.com", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
