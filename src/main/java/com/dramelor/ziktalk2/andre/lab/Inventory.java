package com.dramelor.ziktalk2.andre.lab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory {
    /**
     * Both maps are keyed by SKU. Adding a second entry with the same SKU replaces the earlier
     * one.
     */
    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * Adds a purchase to the current inventory.
     *
     * @param p Purchase to add.
     */
    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    /**
     * Adds a SKU to the current inventory.
     *
     * @param d SkuDetails to add.
     */
    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    /**
     * Returns a list of all owned product IDs of the given type.
     */
    public List<String> getPurchaseKeysByType(String flavor) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            // A null flavor never matches. Result order follows the HashMap, not insertion.
            if (p.getItemType().equals(flavor)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    /**
     * Returns a list of all owned purchases.
     */
    public List<Purchase> getAllPurchases() {
        // Returns a copy, so changing the list leaves the inventory unchanged.
        return new ArrayList<>(purchaseMap.values());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(skuDetailsMap.values());
    }
}
