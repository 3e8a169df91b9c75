/*
 * Holds invite counters, two optional gem reward counts, a phone-info flag, and two lists, steps
 * and stepsReward. All of them are set and read through plain accessors without validation.
 */
package com.dramelor.ziktalk2.data;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class InviteContentData {
    private int invitedNumberCurrent;
    private int numberNewInvited;
    /**
     * These are Integer rather than int, so they stay null until set, and callers that unbox them
     * must handle null.
     */
    private Integer rewardGemsPerOneFriend;
    private Integer rewardGemsPerOneMine;
    private boolean isEmptyPhoneInfos;

    public final int getInvitedNumberCurrent() {
        return invitedNumberCurrent;
    }

    public final int getNumberNewInvited() {
        return numberNewInvited;
    }

    public final Integer getRewardGemsPerOneFriend() {
        return rewardGemsPerOneFriend;
    }

    public final Integer getRewardGemsPerOneMine() {
        return rewardGemsPerOneMine;
    }

    public final boolean isEmptyPhoneInfos() {
        return isEmptyPhoneInfos;
    }

    public final void setEmptyPhoneInfos(boolean emptyPhoneInfos) {
        isEmptyPhoneInfos = emptyPhoneInfos;
    }

    /**
     * Starts as Kotlin's shared empty list, which cannot be modified. setSteps replaces the
     * reference rather than copying the list.
     */
    private List<Integer> steps = CollectionsKt.emptyList();

    public final List<Integer> getSteps() {
        return steps;
    }

    public final void setSteps(List<Integer> steps) {
        this.steps = steps;
    }

    /**
     * Nothing ties its length to steps, and setStepsReward stores the given list as is. Callers
     * that pair the two lists by index must keep them the same size.
     */
    private List<Double> stepsReward = CollectionsKt.emptyList();

    public final List<Double> getStepsReward() {
        return stepsReward;
    }

    public final void setStepsReward(List<Double> stepsReward) {
        this.stepsReward = stepsReward;
    }

    public final void setInvitedNumberCurrent(int invitedNumber) {
        invitedNumberCurrent = invitedNumber;
    }

    public final void setNumberNewInvited(int newInvited) {
        numberNewInvited = newInvited;
    }

    public final void setRewardGemsPerOneFriend(Integer rewardGems) {
        rewardGemsPerOneFriend = rewardGems;
    }

    public final void setRewardGemsPerOneMine(Integer rewardGems) {
        rewardGemsPerOneMine = rewardGems;
    }
}
