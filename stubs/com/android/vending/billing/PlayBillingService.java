// Stand-in for Google Play's in-app billing service (what IabHelper binds to): the app's Play catalogue, and purchases that stay unpaid unless a test pays.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Response codes are Play's: 0 ok, 1 user cancelled, 3 billing unavailable, 4 item unavailable,
 * 7 already owned, 8 not owned. It holds no Play signing key, so its purchases carry no signature.
 */
public class PlayBillingService extends Service {
    /** sku -> Play's product details; sku -> owned, unconsumed purchase. */
    private final Map<String, JSONObject> products = new LinkedHashMap<>(), owned = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();

    /** A product of the app's catalogue on Play (type "inapp" or "subs", price as Play shows it). */
    public synchronized void putProduct(String sku, String type, String price) {
        try {
            // Each product's details hold only these four fields, with the sku as its title.
            // Play's details also carry the title set for the product, a description, and price
            // fields such as price_amount_micros and price_currency_code.
            products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price).put("title", sku));
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /** The buyer completes payment for the sku on the next buy screen (only a test calls this). */
    public synchronized void pay(String sku) { paid.add(sku); }

    /** What Play's buy screen, opened with the BUY_INTENT's intent, returns to the app. */
    public synchronized ActivityResult answer(Intent buyScreen) throws JSONException {
        String sku = buyScreen.getStringExtra("sku");
        Intent data = new Intent();
        if (!paid.remove(sku)) return new ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1));
        JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", buyScreen.getStringExtra("packageName"))
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buyScreen.getStringExtra("developerPayload")).put("purchaseToken", UUID.randomUUID().toString());
        owned.put(sku, purchase);
        return new ActivityResult(Activity.RESULT_OK, data.putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                ArrayList<String> list = new ArrayList<>();
                synchronized (PlayBillingService.this) {
                    for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
                        JSONObject p = products.get(sku);
                        if (p != null && type.equals(p.optString("type"))) list.add(p.toString());
                    }
                }
                Bundle b = response(0);
                b.putStringArrayList("DETAILS_LIST", list);
                return b;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                synchronized (PlayBillingService.this) {
                    if (!products.containsKey(sku)) return response(4);
                    if (owned.containsKey(sku)) return response(7);
                }
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                        .putExtra("sku", sku).putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
                Bundle b = response(0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
                synchronized (PlayBillingService.this) {
                    for (JSONObject p : owned.values())
                        if (type.equals(products.get(p.optString("productId")).optString("type"))) {
                            skus.add(p.optString("productId"));
                            data.add(p.toString());
                            signatures.add("");
                        }
                }
                Bundle b = response(0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (PlayBillingService.this) {
                    for (Map.Entry<String, JSONObject> e : owned.entrySet())
                        if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
                            owned.remove(e.getKey());
                            return 0;
                        }
                }
                return 8;
            }
        };
    }
}
