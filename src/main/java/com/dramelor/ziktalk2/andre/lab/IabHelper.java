/*
 * Wraps the billing service's AIDL interface in a callback API. startSetup binds and probes
 * support, then launchPurchaseFlow, queryInventoryAsync and consumeAsync use the bound service. A
 * single asyncOperation slot makes each of those three refuse to start while another runs. The
 * purchase flow keeps the slot until handleActivityResult gets the buy screen's result, so the
 * activity must forward its results there. Query and consume post results to the main looper,
 * while the purchase flow calls its listener on the calling thread.
 */
package com.dramelor.ziktalk2.andre.lab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API 3) through Google Play's billing service: binds to it, queries products and
 * purchases, runs the purchase flow and consumes purchases. Every purchase Play returns is checked
 * against the app's licence key (base64 RSA public key); one that fails the check is refused.
 * Async calls report on the main thread; only one runs at a time.
 */
public class IabHelper {
    /**
     * Codes 0 and up come from the billing service; negative codes are this class's own, used
     * where the service gave no code.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Each table holds code:text pairs split on a slash; getResponseDesc picks the table by the
     * sign of the code.
     */
    private static final String[] DESC = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
            + "5:Invalid arguments provided to API/6:Fatal error during the API action/7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_DESC = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
            + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
            + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    /**
     * Always the application context, so the helper holds no activity; binding and unbinding both
     * go through it.
     */
    private Context context;
    private final String signatureBase64;
    /**
     * Delivers worker-thread results on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug, subscriptionsSupported;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Name of the running async operation, null when idle; it is read and written only inside the
     * synchronized flag methods.
     */
    private String asyncOperation;
    /**
     * requestCode, purchasingItemType and purchaseListener are set when a buy screen starts and
     * are read back by handleActivityResult.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { debug = enable; }

    private void log(String msg) { if (debug) Log.d("IabHelper", msg); }

    public static String getResponseDesc(int code) {
        // Matching the code with its colon means a code must equal a whole entry number: 7 gives
        // Item Already Owned, -1003 gives Purchase signature verification failed, and 9 gives
        // 9:Unknown.
        for (String d : code < 0 ? HELPER_DESC : DESC)
            if (d.startsWith(code + ":")) return d.substring(d.indexOf(':') + 1);
        return code + ":Unknown";
    }

    /** Binds to Play's billing service and checks that it supports in-app items (and subscriptions). */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            // service stays null until onServiceConnected runs again.
            @Override public void onServiceDisconnected(ComponentName name) { service = null; }

            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                String pkg = context.getPackageName();
                try {
                    // In-app support is required; a non-OK answer becomes the setup result.
                    int response = service.isBillingSupported(3, pkg, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is only recorded. Its absence does not fail setup, but
                    // it makes queryInventoryAsync skip subscriptions.
                    subscriptionsSupported = service.isBillingSupported(3, pkg, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };
        // The intent is bound to the Play Store package, so only that package's service can
        // resolve it.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // With nothing to bind, the listener hears BILLING_UNAVAILABLE at once on the caller's
        // thread. connection is left null, so dispose does not unbind.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        } else {
            // The setup result arrives later in onServiceConnected, on the main thread.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void dispose() {
        // Unbinds only what startSetup bound. Clearing purchaseListener makes handleActivityResult
        // return false for a result that arrives after dispose.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Synchronized because the query and consume worker threads clear the flag while the main
     * thread may be starting another operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() { asyncOperation = null; }

    /** Asks Play for the buy screen of the item and starts it; the result comes through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The flag set here stays until handleActivityResult runs or one of the failure branches
        // below clears it.
        flagStartAsync("launchPurchaseFlow");
        try {
            // Always asks for an in-app item; extraData goes with the buy request unchanged.
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the buy screen starts so that handleActivityResult can recognize its
            // result.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = ITEM_TYPE_INAPP;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** Handles the buy screen's result; false when the request code is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no purchase in progress, leaves the result to the caller's
        // own handling.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        // The slot is freed and the listener detached before the listener is called, so it may
        // start another purchase or query.
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // An absent RESPONSE_CODE counts as OK, so the outcome then rests on resultCode alone.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"), signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            try {
                // Parsed before verification so that a failed check can still name the sku and
                // hand the purchase to the listener.
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, signature);
                if (!verifyPurchase(purchaseData, signature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // A resultCode of OK with a service error passes the service's code through.
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled screen gives -1005; any other result code gives -1006.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Owned purchases (and, when asked, product details of those and the given ids), on a worker thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        // Runs off the main thread because the service's query calls are blocking IPC.
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = new Inventory();
            try {
                int r = queryType(inv, ITEM_TYPE_INAPP, querySkuDetails, moreItemSkus);
                // Subscriptions are queried only after in-app items succeed, and only when setup
                // found them supported.
                if (r == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) r = queryType(inv, ITEM_TYPE_SUBS, querySkuDetails, moreSubsSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) result = new IabResult(r, "Error refreshing inventory (querying owned items).");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // Cleared before posting, so a new operation can already start by the time the
            // listener runs.
            flagEndAsync();
            final IabResult done = result;
            // On any failure the listener gets null instead of a partly filled inventory.
            main.post(() -> listener.onQueryInventoryFinished(done, done.isSuccess() ? inv : null));
        }).start();
    }

    private int queryType(Inventory inv, String type, boolean details, List<String> more) throws RemoteException, JSONException {
        String token = null;
        boolean verificationFailed = false;
        // Pages through owned purchases. Each call returns one page and a continuation token, and
        // the loop ends when the token is null or empty.
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), type, token);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                // A purchase whose signature fails is left out of the inventory, and the failure
                // is reported only after every page has been read.
                if (verifyPurchase(data.get(i), sigs.get(i))) inv.addPurchase(new Purchase(type, data.get(i), sigs.get(i)));
                else verificationFailed = true;
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null && !token.isEmpty());
        // One bad signature fails the whole query, so queryInventoryAsync hands back no inventory.
        if (verificationFailed) return IABHELPER_VERIFICATION_FAILED;
        if (!details) return BILLING_RESPONSE_RESULT_OK;
        ArrayList<String> skus = new ArrayList<>(inv.getPurchaseKeysByType(type));
        // Details are asked for the owned ids of this type plus the extra ids, without duplicates
        // or nulls: owned a with extras a, b and null gives a, b.
        if (more != null) for (String s : more) if (s != null && !skus.contains(s)) skus.add(s);
        // With no ids there is no details call.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = service.getSkuDetails(3, context.getPackageName(), type, query);
        // Without DETAILS_LIST the service's code is returned, or IABHELPER_BAD_RESPONSE when it
        // sent none.
        if (!answer.containsKey("DETAILS_LIST")) return answer.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
        for (String json : answer.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(type, json));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Consumes the purchase on a worker thread, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // A purchase without a token is reported as IABHELPER_MISSING_TOKEN without
                // calling the service.
                if (purchase.getToken() == null || purchase.getToken().isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    // The service's code becomes the result's code unchanged.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
            }
            flagEndAsync();
            final IabResult done = result;
            log("consume: " + done);
            // The listener gets the purchase back with the result, on the main thread.
            main.post(() -> listener.onConsumeFinished(purchase, done));
        }).start();
    }

    /** The purchase data must carry a SHA1withRSA signature made with the key the licence key holds. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any missing or empty input gives false, so with no key configured every purchase is
        // refused.
        if (signedData == null || signature == null || signatureBase64 == null || signatureBase64.isEmpty() || signature.isEmpty()) return false;
        try {
            // The key is decoded from base64 X.509 public-key bytes on every call. The signature
            // is base64, and the data is checked as its UTF-8 bytes.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A bad key, bad base64 or an unsupported algorithm gives false; the cause is logged
            // only when debug logging is on.
            log("Signature verification failed: " + e);
            return false;
        }
    }
}
