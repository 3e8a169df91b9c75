/*
 * Wraps a BasicProfileData so it can travel in an Android Parcel: write sends its four fields in a
 * fixed order, and read takes them back in that same order. writeToParcel and CREATOR each start a
 * fresh IdentityCollection. The static write and read take one from the caller instead, so the
 * wrappers of enclosing objects can share a single map across nested values. Within one map, an
 * instance already seen is sent as its identity int alone, and read hands back the earlier object
 * for that int.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BasicProfileData$$Parcelable implements Parcelable, ParcelWrapper<BasicProfileData> {

  /**
   * Instance that writeToParcel serializes and getParcel returns.
   */
  private BasicProfileData basicProfileData;

  public BasicProfileData$$Parcelable(BasicProfileData basicProfileData) {
    this.basicProfileData = basicProfileData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(basicProfileData, parcel, flags, new IdentityCollection());
  }

  public static void write(BasicProfileData basicProfileData, Parcel parcel, int flags, IdentityCollection identityMap) {
    // When getKey(...) gives anything other than -1, only that int goes into the parcel and no fields
    // follow.
    int identity = identityMap.getKey(basicProfileData);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put supplies the identity that read will later store this instance under. The field order
      // below must stay in step with read, since Parcel data carries no field names.
      parcel.writeInt(identityMap.put(basicProfileData));
      parcel.writeString(basicProfileData.name);
      parcel.writeString(basicProfileData.id);
      parcel.writeInt(basicProfileData.type);
      parcel.writeString(basicProfileData.profilePhotoUrl);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public BasicProfileData getParcel() {
    return basicProfileData;
  }

  public static final Creator<BasicProfileData$$Parcelable> CREATOR = new Creator<BasicProfileData$$Parcelable>() {
    @Override
    public BasicProfileData$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts with an empty map, so identities from other parcels never match
      // here.
      return new BasicProfileData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public BasicProfileData$$Parcelable[] newArray(int size) {
      return new BasicProfileData$$Parcelable[size];
    }
  };

  /**
   * Mirrors write: one int first, then the four fields only when containsKey(identity) is false.
   */
  public static BasicProfileData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved entry is an instance whose fields are still being read. Reaching it again means
      // a loop, so read stops with an exception rather than returning a partly filled object.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (BasicProfileData) identityMap.get(identity);
    }
    // The instance is passed to put under key reserve() before its fields are read, and again under
    // identity once they are filled.
    int key = identityMap.reserve();
    BasicProfileData basicProfileData = new BasicProfileData();
    identityMap.put(key, basicProfileData);
    // Fields come back in exactly the order write emits them (name, id, type, profilePhotoUrl), so
    // any change on one side must be made on the other.
    basicProfileData.name = parcel.readString();
    basicProfileData.id = parcel.readString();
    basicProfileData.type = parcel.readInt();
    basicProfileData.profilePhotoUrl = parcel.readString();
    identityMap.put(identity, basicProfileData);
    return basicProfileData;
  }
}
