/*
 * The six getters report only the result of the last refresh, so until refresh runs every one
 * returns true. refresh reads the shared profile from G.INSTANCE. When that profile is null, it
 * sets all flags true, so a missing profile is never reported as unfilled.
 */
package com.dramelor.ziktalk2.ui.profileEdit;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.data.UserProfileData;

/**
 * Six independent flags, all true on construction; refresh recomputes each one from the stored
 * profile (true when that part of the profile is filled in).
 */
public final class ProfileEditCheck {

    private boolean checkOne = true;

    private boolean checkTwo = true;

    private boolean checkThree = true;

    private boolean checkFour = true;

    private boolean checkFive = true;

    private boolean checkSix = true;

    /* Constructor */
    public ProfileEditCheck() {
        super();
    }

    public final boolean hasVideoCallOption() {
        return this.checkSix;
    }

    public final boolean hasIntro() {
        return this.checkThree;
    }

    public final boolean hasLocation() {
        return this.checkFive;
    }

    public final boolean hasMainImage() {
        return this.checkTwo;
    }

    public final boolean hasProfilePhoto() {
        return this.checkOne;
    }

    public final boolean hasTags() {
        return this.checkFour;
    }

    /* funcs */
    public final void refresh(){
        UserProfileData p = G.INSTANCE.getUserProfile();
        this.checkOne = p == null || !isEmpty(p.getProfileImg());
        this.checkTwo = p == null || !isEmpty(p.getMainImg());
        this.checkThree= p == null || !isEmpty(p.getIntro());
        // Tags count as filled only for a non-null array with at least one element.
        this.checkFour = p == null || (p.getTags() != null && p.getTags().length > 0);
        this.checkFive = p == null || !isEmpty(p.getCountry());
        // Any non-null value counts as set, whatever the value is.
        this.checkSix = p == null || p.getAcceptVideoCalls() != null;
    }

    /**
     * Null and "" count as empty, while a blank string such as " " counts as filled.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
