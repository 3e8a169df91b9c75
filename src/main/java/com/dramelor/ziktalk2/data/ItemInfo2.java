/*
 * Mutable, serializable record of five strings and three doubles, copied field by field by its
 * Parcelable wrapper.
 */
package com.dramelor.ziktalk2.data;

import java.io.Serializable;

public final class ItemInfo2 implements Serializable {
    public String itemId;
    public double amount;
    public String iosId;
    public double price;
    public double bonus;
    public String paypalId;
    public String type;
    public String androidId;
}
