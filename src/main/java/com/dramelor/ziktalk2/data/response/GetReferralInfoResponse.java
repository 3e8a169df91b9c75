/*
 * Response fields for referral details, added on top of ResponseBase.
 */
package com.dramelor.ziktalk2.data.response;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GetReferralInfoResponse extends ResponseBase {
    public String url;
    /**
     * The lists start as Kotlin's shared empty list, so they are non-null until reassigned.
     */
    public List<Integer> steps = CollectionsKt.emptyList();
    public List<Double> stepsReward = CollectionsKt.emptyList();
    public double rewardFriend;
    public double reward;
    public String msg;
    public List<String> referredPhones = CollectionsKt.emptyList();
    public String msgType;
    public String code;
}
