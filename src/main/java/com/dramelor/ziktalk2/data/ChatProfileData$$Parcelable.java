/*
 * Writes one ChatProfileData into a Parcel and reads it back. It shares an IdentityCollection with
 * the enclosing writer or reader, so an instance met twice is written once and is read back as the
 * same object. write and read must handle the same fields in the same order and types, or every
 * later value in the parcel shifts.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel writer and reader for ChatProfileData, nested in ChatRoomInfo$$Parcelable: one identity
 * int, then the fields only the first time an instance is written.
 */
public class ChatProfileData$$Parcelable {

  public static void write(ChatProfileData chatProfileData, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(chatProfileData);
    // getKey gives -1 for an instance not yet in the map; any other key is written alone, as a
    // back-reference.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put registers the instance and returns its new identity, which is written before the
      // fields so that read can find it.
      parcel.writeInt(identityMap.put(chatProfileData));
      parcel.writeString(chatProfileData.id);
      parcel.writeString(chatProfileData.name);
      parcel.writeString(chatProfileData.profilePhotoUrl);
      parcel.writeInt(chatProfileData.t);
      parcel.writeInt(chatProfileData.tz);
      parcel.writeInt(chatProfileData.inviting ? 1 : 0);
    }
  }

  public static ChatProfileData read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved identity belongs to an instance still being read, which means the parcel refers
      // back to it from inside its own fields.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ChatProfileData) identityMap.get(identity);
    }
    // The new object is stored under a reserved key before its fields are read, then under the
    // written identity once complete.
    int key = identityMap.reserve();
    ChatProfileData chatProfileData = new ChatProfileData();
    identityMap.put(key, chatProfileData);
    chatProfileData.id = parcel.readString();
    chatProfileData.name = parcel.readString();
    chatProfileData.profilePhotoUrl = parcel.readString();
    chatProfileData.t = parcel.readInt();
    chatProfileData.tz = parcel.readInt();
    // Booleans travel as ints, 1 for true and 0 for false; any other value reads back as false.
    chatProfileData.inviting = parcel.readInt() == 1;
    identityMap.put(identity, chatProfileData);
    return chatProfileData;
  }
}
