/*
 * Mutable record of a subscription's counters, limits, flags and dates in public fields, which
 * SubscriptionData$$Parcelable copies one by one.
 */
package com.dramelor.ziktalk2.data;

public final class SubscriptionData {
    public int countCur;
    public int countMax;
    public int cumulativePostpones;
    public int maxPostpones;
    public int cumulativeTimeChanges;
    public int cumulativeChangeDays;
    public int cumulativeAdvances;
    public int maxChangeDays;
    public int maxTimeChanges;
    public boolean initialized;
    public boolean cancelled;
    /**
     * Boxed so it can be null, which the wrapper encodes with a marker int.
     */
    public Long expiryDateUnixSeconds;
    public Long holdDateUnixSeconds;
    public int cumulativeHolds;
    public int maxHolds;
    public String id;
    public double amount;
    public int postpone;
    public int maxAdvances;
    public String days;
    public long purchaseDateUnixSeconds;
    public String chargeTime;
}
