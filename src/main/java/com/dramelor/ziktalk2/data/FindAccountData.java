/*
 * Plain holder of six account strings, read and written by FindAccountData$$Parcelable.
 */
package com.dramelor.ziktalk2.data;

public final class FindAccountData {
    public String phone;
    public String name;
    public String id;
    public String registerType;
    public String profileImage;
    public String email;
}
