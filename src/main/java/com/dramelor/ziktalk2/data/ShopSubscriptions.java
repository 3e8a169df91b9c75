package com.dramelor.ziktalk2.data;

import java.util.List;

/**
 * Declares no fields, so instances carry no state.
 */
public final class ShopSubscriptions {
    public final List<String> getItemIds() {
        throw null;
    }
}
