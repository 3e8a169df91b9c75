/*
 * Serializes an ExtendedChatMessageData, meaning its sender profile plus the message fields it
 * inherits from ChatMessageData, into an Android Parcel, and reads them back into a new instance.
 * The sender goes first, through ProfileINTOP$$Parcelable with the same IdentityCollection, so a
 * profile shared within one parcel is written only once. write and read must list the fields in
 * the same order and with the same types.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExtendedChatMessageData$$Parcelable implements Parcelable, ParcelWrapper<ExtendedChatMessageData> {

  private ExtendedChatMessageData extendedChatMessageData;

  public ExtendedChatMessageData$$Parcelable(ExtendedChatMessageData extendedChatMessageData) {
    this.extendedChatMessageData = extendedChatMessageData;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(extendedChatMessageData, parcel, flags, new IdentityCollection());
  }

  public static void write(ExtendedChatMessageData extendedChatMessageData, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(extendedChatMessageData);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put gives the identity int that precedes the fields, and read stores the rebuilt instance
      // under that int.
      parcel.writeInt(identityMap.put(extendedChatMessageData));
      // sender is written before the inherited fields, and moving it would shift every value read
      // after it.
      ProfileINTOP$$Parcelable.write(extendedChatMessageData.sender, parcel, flags, identityMap);
      parcel.writeLong(extendedChatMessageData.unixTime);
      parcel.writeInt(extendedChatMessageData.messageId);
      // type is a long, so read must use readLong. Mixing int and long here would misalign
      // everything that follows.
      parcel.writeLong(extendedChatMessageData.type);
      parcel.writeString(extendedChatMessageData.message);
      parcel.writeString(extendedChatMessageData.userId);
      parcel.writeString(extendedChatMessageData.roomId);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public ExtendedChatMessageData getParcel() {
    return extendedChatMessageData;
  }

  public static final Creator<ExtendedChatMessageData$$Parcelable> CREATOR = new Creator<ExtendedChatMessageData$$Parcelable>() {
    @Override
    public ExtendedChatMessageData$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh map per top-level read keeps identity ints local to this one parcel.
      return new ExtendedChatMessageData$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public ExtendedChatMessageData$$Parcelable[] newArray(int size) {
      return new ExtendedChatMessageData$$Parcelable[size];
    }
  };

  public static ExtendedChatMessageData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        // An identity that is still reserved belongs to an instance whose fields are mid-read.
        // Meeting it again means the graph loops back on itself, so read throws instead of
        // returning it.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ExtendedChatMessageData) identityMap.get(identity);
    }
    int key = identityMap.reserve();
    ExtendedChatMessageData extendedChatMessageData = new ExtendedChatMessageData();
    // Registering before sender is read lets the nested ProfileINTOP read share this map while
    // this object is still incomplete.
    identityMap.put(key, extendedChatMessageData);
    extendedChatMessageData.sender = ProfileINTOP$$Parcelable.read(parcel, identityMap);
    extendedChatMessageData.unixTime = parcel.readLong();
    extendedChatMessageData.messageId = parcel.readInt();
    extendedChatMessageData.type = parcel.readLong();
    extendedChatMessageData.message = parcel.readString();
    extendedChatMessageData.userId = parcel.readString();
    extendedChatMessageData.roomId = parcel.readString();
    // Storing the object under the parcel's identity lets a later occurrence of that int return
    // this same object.
    identityMap.put(identity, extendedChatMessageData);
    return extendedChatMessageData;
  }
}
