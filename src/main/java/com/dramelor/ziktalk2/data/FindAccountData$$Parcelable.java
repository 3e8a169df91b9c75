/*
 * Carries a FindAccountData through an Android Parcel as an identity int followed by six strings:
 * phone, name, id, registerType, profileImage and email. read rebuilds a new FindAccountData by
 * consuming those strings in the same order. If the identity is already in the IdentityCollection,
 * read returns the earlier instance instead. The static write and read take the map from the
 * caller so enclosing wrappers can share it, while writeToParcel and CREATOR each start a fresh
 * one.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FindAccountData$$Parcelable implements Parcelable, ParcelWrapper<FindAccountData> {

  private FindAccountData findAccountData;

  public FindAccountData$$Parcelable(FindAccountData findAccountData) {
    this.findAccountData = findAccountData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(findAccountData, parcel, flags, new IdentityCollection());
  }

  public static void write(FindAccountData findAccountData, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(findAccountData);
    // A key other than -1 means this instance was already written to this parcel, so only its
    // identity int is sent.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(findAccountData));
      // All six fields are strings, so a wrong order would not fail. It would put values into the
      // wrong fields on read.
      parcel.writeString(findAccountData.phone);
      parcel.writeString(findAccountData.name);
      parcel.writeString(findAccountData.id);
      parcel.writeString(findAccountData.registerType);
      parcel.writeString(findAccountData.profileImage);
      parcel.writeString(findAccountData.email);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public FindAccountData getParcel() {
    return findAccountData;
  }

  public static final Creator<FindAccountData$$Parcelable> CREATOR = new Creator<FindAccountData$$Parcelable>() {
    @Override
    public FindAccountData$$Parcelable createFromParcel(Parcel parcel) {
      return new FindAccountData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public FindAccountData$$Parcelable[] newArray(int size) {
      return new FindAccountData$$Parcelable[size];
    }
  };

  public static FindAccountData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (FindAccountData) identityMap.get(identity);
    }
    // The object is registered under a reserved key before its strings are read, and under the
    // parcel's identity only once all six are set.
    int key = identityMap.reserve();
    FindAccountData findAccountData = new FindAccountData();
    identityMap.put(key, findAccountData);
    findAccountData.phone = parcel.readString();
    findAccountData.name = parcel.readString();
    findAccountData.id = parcel.readString();
    findAccountData.registerType = parcel.readString();
    findAccountData.profileImage = parcel.readString();
    findAccountData.email = parcel.readString();
    // After this, a later occurrence of the same identity int returns this instance instead of
    // reading fields again.
    identityMap.put(identity, findAccountData);
    return findAccountData;
  }
}
