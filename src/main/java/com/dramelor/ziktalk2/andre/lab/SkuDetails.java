/*
 * Parses the product JSON once, at construction, and keeps only the product id and the price text;
 * a malformed string throws JSONException.
 */
package com.dramelor.ziktalk2.andre.lab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play describes it (its JSON from getSkuDetails). The token is the price
 * text Play shows for it, in the buyer's currency (e.g. "$0.99").
 */
public class SkuDetails {
    private final String itemType, sku, token;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        // A missing "price" key leaves the token empty.
        token = o.optString("price");
    }

    public String getSku() { return sku; }
    public String getToken() { return token; }

    @Override
    public String toString() { return "SkuDetails(" + itemType + "):" + sku + " " + token; }
}
