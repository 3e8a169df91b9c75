/*
 * Tests the gem shop against a fake Play billing service, bound through Robolectric's package
 * manager and application shadows. installPlay registers that service for the billing bind intent
 * and gives it products and prices. buy then replays the purchase: the app's intent sender request
 * is sent, the fake answers the buy screen it started, and that answer goes back through
 * onActivityResult. Each test starts a zero-balance buyer, and the purchase tests check that
 * neither a cancelled nor a failed purchase credits anything.
 */
package com.dramelor.ziktalk2.ui.shop;

import static com.dramelor.ziktalk2.TestServer.waitFor;
import static com.dramelor.ziktalk2.TestUsers.logIn;
import static com.dramelor.ziktalk2.TestUsers.text;
import static com.dramelor.ziktalk2.TestUsers.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;

import com.android.vending.billing.PlayBillingService;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.view.AutoHeightGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying gems through Google Play's billing service. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private StubServer server;
    private Account buyer;

    @Before
    public void setUp() {
        server = TestServer.get();
        buyer = user(server, "Jun", 0);
        logIn(server, buyer);
    }

    /** The device has Play: its billing service answers IabHelper's bind. */
    private PlayBillingService installPlay() {
        PlayBillingService play = Robolectric.setupService(PlayBillingService.class);
        play.putProduct("gem_100", "inapp", "$0.99");
        play.putProduct("gem_550", "inapp", "$4.99");
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", PlayBillingService.class.getName());
        // The bind intent resolves only after the component and its intent filter are registered.
        // The next line then hands the service's binder to any bind made with that intent.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, play.onBind(bind));
        return play;
    }

    private ShopActivity openShop() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The product holder is shown only after the shop has finished loading.
        waitFor(() -> shop.findViewById(R.id.uiHolderProduct).getVisibility() == View.VISIBLE);
        return shop;
    }

    private static View product(ShopActivity shop, int i) {
        GridView grid = shop.findViewById(R.id.uiProductGemContainer);
        // Asks the adapter for the view at position i directly, so no layout pass is needed.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Taps the product and plays Play's buy screen; returns its answer as the app receives it. */
    private void buy(ShopActivity shop, PlayBillingService play, View product) throws Exception {
        product.performClick();
        // The purchase request is raised asynchronously after the tap, so the test polls for it.
        waitFor(() -> shadowOf(shop).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(shop).getLastIntentSenderRequest();
        request.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // answer reads the buy screen's intent and returns the result the fake gives for it.
        ActivityResult answer = play.answer(screen);
        shadowOf(shop).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
    }

    @Test
    public void theShopListsPlaysPricesAndAnUnpaidPurchaseIsCancelled() throws Exception {
        PlayBillingService play = installPlay();
        ShopActivity shop = openShop();
        assertEquals("100", text(product(shop, 0), R.id.uiGemText));
        assertEquals("$0.99", text(product(shop, 0), R.id.uiPrice));
        assertEquals("+50", text(product(shop, 1), R.id.uiBonusGemText));
        // No payment was recorded for gem_100, so the answer is a cancellation.
        buy(shop, play, product(shop, 0));
        assertEquals("The purchase was cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, buyer.balance(), 0);
    }

    @Test
    public void aPaidPurchaseFailsTheLicenceKeyCheckAndCreditsNothing() throws Exception {
        PlayBillingService play = installPlay();
        ShopActivity shop = openShop();
        // pay marks gem_550 as paid, so the answer carries a purchase; the app then fails its
        // signature check and shows the error dialog.
        play.pay("gem_550");
        buy(shop, play, product(shop, 1));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(text(alert.getWindow().getDecorView(), R.id.dialog_one_button_hyob_button_message)
                .startsWith("Error purchasing: Signature verification failed for sku gem_550"));
        assertEquals(0.0, buyer.balance(), 0);
    }

    @Test
    public void withoutPlayTheGemsShowWithoutPricesAndCannotBeBought() {
        ShopActivity shop = openShop();
        // With no billing service bound, no prices load: the price view is gone, and a tap reports
        // no products.
        assertEquals(View.GONE, product(shop, 0).findViewById(R.id.uiPrice).getVisibility());
        product(shop, 0).performClick();
        assertEquals("No products are available.", ShadowToast.getTextOfLatestToast());
    }
}
