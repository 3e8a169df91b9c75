/*
 * Parses Play's purchase JSON once, at construction, and keeps the raw string and signature
 * unchanged beside the two fields read from it; a malformed string throws JSONException, and no
 * object is made.
 */
package com.dramelor.ziktalk2.andre.lab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON (kept as received, for the server to validate)
 * and Play's signature of that JSON.
 */
public class Purchase {
    private final String itemType, json, signature, sku, token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        // Reads "token" first and falls back to "purchaseToken". If neither key is present,
        // optString gives an empty token.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getJson() { return json; }
    public String getSignature() { return signature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + json; }
}
