/*
 * Serializable holder of a subscription purchase's amounts, periods and identifiers, in public
 * fields that PurchaseSubscriptionPacket$$Parcelable copies one by one.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class PurchaseSubscriptionPacket implements Serializable {
    public String ticket;
    public String itemId;
    public double amount;
    public double priceDollars;
    public String method;
    public String id;

    public int months;
    public int days;
    public double bonus;
}
