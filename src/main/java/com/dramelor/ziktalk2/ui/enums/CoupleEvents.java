/*
 * Exposes two event key strings through static fields and through getters on a single instance.
 * The getters read the static fields, so any reassignment of those fields shows up in both.
 */
package com.dramelor.ziktalk2.ui.enums;

public final class CoupleEvents {
    public static final CoupleEvents INSTANCE = new CoupleEvents();

    private CoupleEvents(){}

    public static String profileInfoEvent = "refresh_profile_info";
    public static String profileEditEvent = "refresh_profile_edit";

    public final String getProfileEditEvent() {
        return profileEditEvent;
    }

    public final String getProfileInfoEvent() {
        return profileInfoEvent;
    }
}
