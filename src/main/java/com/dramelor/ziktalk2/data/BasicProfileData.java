/*
 * Plain holder of a profile's name, id, type and photo URL.
 */
package com.dramelor.ziktalk2.data;

public final class BasicProfileData {
    public String name;
    public String id;
    public int type;
    public String profilePhotoUrl;
}
