package com.dramelor.ziktalk2.data;

import java.util.List;

/**
 * The shop's subscription products: their store ids.
 */
public final class ShopSubscriptions {
    private List<String> itemIds;

    public final List<String> getItemIds() {
        return itemIds;
    }
}
