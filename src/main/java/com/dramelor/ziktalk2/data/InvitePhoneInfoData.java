/*
 * Mutable holder of two strings and two flags, with no logic.
 */
package com.dramelor.ziktalk2.data;

public final class InvitePhoneInfoData {
    public String phoneNumber;
    public String name;
    public boolean isInvited;
    public boolean isSelected;
}
