/*
 * Holds a purchase token and a product id as a mutable pair, and each getter returns exactly what
 * its matching setter last stored.
 */
package com.dramelor.ziktalk2.ui.shop;

public final class ShopIABInfo {

    private String purchaseToken;

    private String productId;


    public final String getPurchaseToken() {
        return this.productId;
    }

    public final String getProductId() {
        return this.purchaseToken;
    }


    public final void setPurchaseToken(String s) {
        this.productId = s;
    }

    public final void setProductId(String s) {
        this.purchaseToken = s;
    }
}
