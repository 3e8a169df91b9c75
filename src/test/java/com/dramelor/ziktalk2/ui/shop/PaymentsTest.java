/*
 * Exercises the app's money paths against the stub server: coupons, payout methods and details,
 * payout requests, and web checkouts. Each test logs in a fresh user with a starting balance and
 * builds activities directly with Robolectric. It then compares the server's Account, the app's
 * global state in G, and what the screen shows. Server replies arrive asynchronously, so each
 * result is awaited with waitFor on a dialog message, a finishing activity or loaded stats.
 * Payment pages are never rendered: the tests fetch the stub's HTML themselves and hand URLs
 * straight to the web view's client.
 */
package com.dramelor.ziktalk2.ui.shop;

import static com.dramelor.ziktalk2.TestServer.waitFor;
import static com.dramelor.ziktalk2.TestUsers.logIn;
import static com.dramelor.ziktalk2.TestUsers.text;
import static com.dramelor.ziktalk2.TestUsers.user;
import static com.dramelor.ziktalk2.TestUsers.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.ItemInfo2;
import com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket;
import com.dramelor.ziktalk2.data.StartCallPacket;
import com.dramelor.ziktalk2.data.newapi.UserCallTransactionRequestDto;
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress;
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew;
import com.dramelor.ziktalk2.stub.server.ShopApi;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.braintreepayments.api.BraintreeFragment;
import com.dramelor.ziktalk2.ui.BuyIamportWebActivity;
import com.dramelor.ziktalk2.ui.BuyPaypalExpressActivity;
import com.dramelor.ziktalk2.ui.BuyPaypalWebActivity;
import com.dramelor.ziktalk2.ui.PurchaseCompleteActivity;
import com.dramelor.ziktalk2.ui.coupon.CouponActivity;
import com.dramelor.ziktalk2.ui.payout.PayoutBankDetailInfoActivity;
import com.dramelor.ziktalk2.ui.payout.PayoutCryptocurrencyDetailInfoActivity;
import com.dramelor.ziktalk2.ui.payout.PayoutInfoActivity;
import com.dramelor.ziktalk2.ui.payout.PayoutMethodBankDetailBankDialogFragment;
import com.dramelor.ziktalk2.ui.payout.PayoutMethodBankDetailCountryDialogFragment;
import com.dramelor.ziktalk2.ui.payout.PayoutMethodSelectionDialogFragment;
import com.dramelor.ziktalk2.ui.payout.PayoutPayPalDetailInfoActivity;
import com.dramelor.ziktalk2.ui.payout.RequestPayoutActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Web payments, payout details, payout requests and coupons. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    /**
     * Creates the account with this balance and logs it in, so G's profile and ticket belong to
     * it.
     */
    private Account loggedIn(double balance) {
        Account a = user(server, "Mina", balance);
        logIn(server, a);
        return a;
    }

    /**
     * Returns null while no dialog is open or the dialog lacks the two-button message view, so
     * waitFor can poll it before the reply arrives.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        View m = d == null ? null : d.findViewById(R.id.dialog_two_button_hyob_button_message);
        return m == null ? null : ((android.widget.TextView) m).getText().toString();
    }

    @Test
    public void aCouponAddsItsGemsOnceAKind() {
        Account a = loggedIn(0);
        // launch opens Home; its menu icon leads to More, whose coupon row opens CouponActivity.
        Screens s = Screens.launch().click(R.id.homeImageView); // More, from Home's menu button
        CouponActivity c = (CouponActivity) s.clickRow(R.id.activity_home_more_list, s.current().getString(R.string.coupon)).current();
        ((EditText) c.findViewById(R.id.activity_coupon_edit_main)).setText("welcome100");
        withText(c.getWindow().getDecorView(), "Redeem").performClick();
        // The message speaks of 100 gems while both balances become 1.0, so one balance unit
        // equals 100 gems here.
        waitFor(() -> "You received 100 gems!".equals(dialogMessage()));
        assertEquals(1.0, a.balance(), 0);
        assertEquals(1.0, G.INSTANCE.getUserProfile().getBalance(), 0);
        // A successful redeem clears the code field.
        assertEquals("", text(c, R.id.activity_coupon_edit_main));

        ((EditText) c.findViewById(R.id.activity_coupon_edit_main)).setText("WELCOME100");
        withText(c.getWindow().getDecorView(), "Redeem").performClick();
        waitFor(() -> "You have already used a coupon of this kind.".equals(dialogMessage()));
        assertEquals(1.0, a.balance(), 0);
    }

    @Test
    public void aMistypedOrExpiredCouponIsRefused() {
        Account a = loggedIn(0);
        CouponActivity c = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.activity_coupon_edit_main)).setText("WELCOME10");
        withText(c.getWindow().getDecorView(), "Redeem").performClick();
        // A code one digit short is unknown; the next code is known but expired. Each gives its
        // own message, and nothing is credited.
        waitFor(() -> "This coupon does not exist.".equals(dialogMessage()));
        ((EditText) c.findViewById(R.id.activity_coupon_edit_main)).setText("SPRING2019");
        withText(c.getWindow().getDecorView(), "Redeem").performClick();
        waitFor(() -> "This coupon has expired.".equals(dialogMessage()));
        assertEquals(0.0, a.balance(), 0);
    }

    @Test
    public void payPalAndWalletDetailsAreSavedEachAsThePayoutMethod() {
        Account a = loggedIn(0);
        PayoutPayPalDetailInfoActivity p = Robolectric.buildActivity(PayoutPayPalDetailInfoActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.uiAccount)).setText("mina@paypal.example");
        // Saving the PayPal account both stores it and switches payoutMethod to paypal.
        p.findViewById(R.id.uiSave).performClick();
        waitFor(p::isFinishing);
        assertEquals("paypal", a.profile.get("payoutMethod").getAsString());
        assertEquals("mina@paypal.example", a.profile.get("paypal").getAsString());

        // The wallet screen is opened through its own createIntent with argument 1; the method
        // saved from it is eth.
        Intent eth = PayoutCryptocurrencyDetailInfoActivity.Companion.createIntent(G.getContext(), 1);
        PayoutCryptocurrencyDetailInfoActivity w = Robolectric.buildActivity(PayoutCryptocurrencyDetailInfoActivity.class, eth).setup().get();
        ((EditText) w.findViewById(R.id.uiWalletAccount)).setText("0xabc123");
        w.findViewById(R.id.uiSave).performClick();
        waitFor(w::isFinishing);
        assertEquals("eth", a.profile.get("payoutMethod").getAsString());
        // The wallet address reaches the app's global profile as well as the server.
        assertEquals("0xabc123", G.INSTANCE.getUserProfile().getEth());
    }

    /** The first row of a dialog's list, laid out. */
    private static View firstRow(androidx.fragment.app.DialogFragment d) {
        androidx.recyclerview.widget.RecyclerView list = d.requireDialog().findViewById(R.id.uiList);
        // Idling the main looper for 100 ms lets the dialog's RecyclerView lay out, so child 0
        // exists.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return list.getChildAt(0);
    }

    private static <T> T shown(androidx.fragment.app.FragmentActivity a, Class<T> type) {
        // Takes the first attached fragment of that type; get throws when none is shown, which
        // fails the test.
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void aBankAccountChosenOnThePayoutScreenBecomesThePayoutMethod() {
        Account a = loggedIn(0);
        PayoutInfoActivity info = Robolectric.buildActivity(PayoutInfoActivity.class).setup().get();
        // The main holder becomes visible only once the payout info has loaded.
        waitFor(() -> info.findViewById(R.id.uiHolderMain).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.uiHolderPayoutMethod).performClick();
        // Choosing Bank in the selection dialog saves bank as the method at once, before any bank
        // details exist.
        shown(info, PayoutMethodSelectionDialogFragment.class).requireDialog().findViewById(R.id.uiMethodItemBank).performClick();
        waitFor(() -> "Bank transfer".equals(text(info, R.id.uiPayoutMethodValue)));
        assertEquals("bank", a.profile.get("payoutMethod").getAsString());
        info.findViewById(R.id.uiHolderPayoutMethodDetail).performClick();
        // The tap on the detail row starts an activity, and its intent is reused below to build
        // the bank screen.
        Intent next = shadowOf(info).getNextStartedActivity();

        PayoutBankDetailInfoActivity bank = Robolectric.buildActivity(PayoutBankDetailInfoActivity.class, next).setup().get();
        bank.findViewById(R.id.uiCountry).performClick();
        // Each dialog pick is followed by idling the looper so the choice reaches the screen
        // before the next tap. The first country's first bank is the one asserted.
        firstRow(shown(bank, PayoutMethodBankDetailCountryDialogFragment.class)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        bank.findViewById(R.id.uiBank).performClick();
        firstRow(shown(bank, PayoutMethodBankDetailBankDialogFragment.class)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("국민은행", text(bank, R.id.uiBank));
        ((EditText) bank.findViewById(R.id.uiAccountHolderName)).setText("Mina Kim");
        ((EditText) bank.findViewById(R.id.uiAccountNumber)).setText("110-234-5678");
        bank.findViewById(R.id.uiSave).performClick();
        waitFor(bank::isFinishing);
        // The server keeps the bank's code rather than its name, and the account number as typed,
        // dashes included.
        assertEquals("004", a.profile.get("bank").getAsString());
        assertEquals("110-234-5678", a.profile.get("bankNumber").getAsString());
        assertEquals("Mina Kim", G.INSTANCE.getUserProfile().getBankHolderName());
    }

    /** The payout screen as a newly started app opens it, with no stats loaded yet. */
    private RequestPayoutActivity payoutScreen() {
        // Clearing the global stats mimics a fresh start; waiting until they are non-null proves
        // the screen fetched them again.
        G.INSTANCE.setTutorStats(null);
        RequestPayoutActivity r = Robolectric.buildActivity(RequestPayoutActivity.class).setup().get();
        waitFor(() -> G.INSTANCE.getTutorStats() != null);
        return r;
    }

    @Test
    public void aPayoutOfWhatCallsEarnedLowersTheBalanceAndTheEarnings() {
        Account a = loggedIn(0);
        a.profile.addProperty("payoutMethod", "paypal");
        a.profile.addProperty("paypal", "mina@paypal.example");
        a.profile.addProperty("online", 1);
        // Logging in again after editing the stored profile gives the app the payout method and
        // online status.
        logIn(server, a);
        // a caller talks to her for five minutes and pays for them
        Account caller = user(server, "Caller", 100);
        // A caller with its own ticket starts a call to her, then posts a 300-second transaction.
        // The flags record each callback so the test can wait for both.
        String ticket = server.store.issueTicket(caller);
        boolean[] done = new boolean[2];
        NexusAddress.startCall(new StartCallPacket(caller.id, ticket, a.id, true, null, null), x -> done[0] = true, null);
        waitFor(() -> done[0]);
        NexusNew.postCallTransaction(new UserCallTransactionRequestDto(caller.id, ticket, a.id, null, null, 300, 8, "AN", null), x -> done[1] = true, null);
        waitFor(() -> done[1]);
        RequestPayoutActivity r = payoutScreen();
        // The earnings allow at most 5000 gems. 3000 gems show as $30.00, which is 100 gems per
        // dollar.
        assertEquals("5000", text(r, R.id.uiRequestingAmountGemsMax));
        ((EditText) r.findViewById(R.id.uiRequestingAmountGems)).setText("3000");
        assertEquals("$30.00", text(r, R.id.uiPayoutAmountDollars));
        r.findViewById(R.id.uiRequestPayout).performClick();
        // The request needs the confirming dialog's positive button before it is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive).performClick();
        waitFor(r::isFinishing);
        // Both the balance and the payable earnings fall from 50 to 20, on the server and in the
        // app's cached stats.
        assertEquals(20.0, a.balance(), 0);
        assertEquals(20.0, ShopApi.stats(server.store, a).get("payableEarnings").getAsDouble(), 0);
        assertEquals(20.0, G.INSTANCE.getTutorStats().getPayableEarnings(), 0);
    }

    @Test
    public void aPayoutUnderTwentyDollarsOrWithoutAnAccountIsNotSent() {
        Account a = loggedIn(50);
        // The earnings are set straight on the stub's stats, so the screen loads 50 dollars as
        // payable.
        ShopApi.stats(server.store, a).addProperty("payableEarnings", 50.0);
        RequestPayoutActivity r = payoutScreen();
        ((EditText) r.findViewById(R.id.uiRequestingAmountGems)).setText("1000");
        // 1000 gems is $10, below the $20 minimum, so the request is refused on the device.
        r.findViewById(R.id.uiRequestPayout).performClick();
        assertEquals("The minimum payout is $20.00.", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.uiMax).performClick();
        // Max clears the minimum, but with no payout method the request still stops with a toast,
        // and the balance stays 50.
        r.findViewById(R.id.uiRequestPayout).performClick();
        assertEquals("Please set up a payout method first.", ShadowToast.getTextOfLatestToast());
        assertEquals(50.0, a.balance(), 0);
    }

    /** What the web view would be shown for a POST of this JSON. */
    private String page(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        // The \A delimiter makes next return the whole body in one token.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) { return s.useDelimiter("\\A").next(); }
    }

    @Test
    public void anIamportOrderPaidByCardShowsTheCompletionPanel() throws Exception {
        Account a = loggedIn(0);
        Intent i = new Intent(G.getContext(), BuyIamportWebActivity.class).putExtra("ARG_KIND", 1).putExtra("ARG_METHOD", "card")
                .putExtra("ARG_ID_FOR_ONE_TIME_PURCHASE", "gem_550").putExtra("ARG_DATA_FOR_SUBSCRIPTION", new PurchaseSubscriptionPacket());
        BuyIamportWebActivity b = Robolectric.buildActivity(BuyIamportWebActivity.class, i).setup().get();
        // The title shown must match the card method passed in the intent.
        assertEquals("신용카드 결제", text(b, R.id.uiTitle));
        WebView web = b.findViewById(R.id.uiPaymentWeb);
        String html = page("/api/v0/get_buy_html", "{\"id\":\"" + a.id + "\",\"ticket\":\"" + G.getTicket() + "\",\"method\":\"card\",\"itemId\":\"gem_550\"}");
        // The order id is the token after "order " up to the comma; the page must also say the
        // payment is not completed.
        Matcher order = Pattern.compile("order (\\S+),").matcher(html);
        assertTrue(html, order.find() && html.contains("Payment not completed"));
        assertEquals(0.0, a.balance(), 0);

        // payOrder marks the order paid on the stub and returns the URL the payment page moves to.
        // Handing it to shouldOverrideUrlLoading is how the activity learns of the payment, and
        // true means the activity took over rather than the web view loading it.
        String next = ShopApi.payOrder(server, order.group(1));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(View.VISIBLE, b.findViewById(R.id.uiHolderComplete).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Paying for gem_550 credits 5.5, which is 550 gems at 100 per unit.
        assertEquals(5.5, a.balance(), 0);
    }

    @Test
    public void payPalsReturnPageOpensPurchaseComplete() {
        Account a = loggedIn(0);
        ItemInfo2 item = new ItemInfo2();
        item.paypalId = "PPB100";
        BuyPaypalWebActivity b = Robolectric.buildActivity(BuyPaypalWebActivity.class,
                new Intent(G.getContext(), BuyPaypalWebActivity.class).putExtra("ARG_ITEM", item)).setup().get();
        WebView web = b.findViewById(R.id.uiPaymentWeb);
        // Finishing a load of the PayPal payment page itself starts nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "/cgi-bin/webscr");
        assertNull(shadowOf(b).getNextStartedActivity());

        String back = ShopApi.payPaypal(server, "PPB100", a.id);
        // Only the return URL from payPaypal opens PurchaseCompleteActivity and finishes the web
        // screen; item PPB100 credits 1.0.
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        assertEquals(PurchaseCompleteActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
        assertEquals(1.0, a.balance(), 0);
    }

    @Test
    public void theBraintreeCheckoutIsCancelledUnlessTheBuyerApproves() {
        loggedIn(0);
        Robolectric.buildActivity(BuyPaypalExpressActivity.class).setup();
        // Without approval the checkout ends in onCancel for its request code. Setting the static
        // approveNextCheckout makes the next screen's checkout produce a payment nonce instead.
        waitFor(() -> logged("onCancel : requestCode=13591"));
        BraintreeFragment.approveNextCheckout = true;
        Robolectric.buildActivity(BuyPaypalExpressActivity.class).setup();
        waitFor(() -> logged("onPaymentMethodNonceCreated : "));
    }

    private static boolean logged(String start) {
        // Matches by prefix, because the logged messages continue past these starts.
        return ShadowLog.getLogsForTag("BuyPaypalExpressActivity").stream().anyMatch(l -> l.msg.startsWith(start));
    }
}
