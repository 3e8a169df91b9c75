/*
 * Serializes a ChatRoomInfo into an Android Parcel field by field and rebuilds it on the way back.
 * Each ChatProfileData in profiles, and the inviter, is handed to its own wrapper. The same
 * IdentityCollection is passed down into those nested calls, so an object met twice in one parcel
 * is written once and is later referenced by its identity int alone. read must consume values in
 * exactly the order write produces them, because a single misplaced int or long shifts every value
 * after it.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChatRoomInfo$$Parcelable implements Parcelable, ParcelWrapper<ChatRoomInfo> {

  private ChatRoomInfo chatRoomInfo;

  public ChatRoomInfo$$Parcelable(ChatRoomInfo chatRoomInfo) {
    this.chatRoomInfo = chatRoomInfo;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(chatRoomInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(ChatRoomInfo chatRoomInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(chatRoomInfo);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The first int is the identity. The fields follow only when getKey(...) gave -1.
      parcel.writeInt(identityMap.put(chatRoomInfo));
      parcel.writeLong(chatRoomInfo.flag);
      parcel.writeInt(chatRoomInfo.mUnreadCount);
      parcel.writeString(chatRoomInfo.lastMessage);
      // The array length is written before its items, with -1 standing for a null array, so null
      // and an empty array (length 0) come back as different values.
      if (chatRoomInfo.profiles == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(chatRoomInfo.profiles.length);
        for (com.dramelor.ziktalk2.data.ChatProfileData chatProfileData : chatRoomInfo.profiles) {
          // Because identityMap is passed along, profiles = {p, p} writes p's full fields for the
          // first entry and only p's identity int for the second.
          ChatProfileData$$Parcelable.write(chatProfileData, parcel, flags, identityMap);
        }
      }
      parcel.writeInt(chatRoomInfo.mLastReadMessageId);
      parcel.writeString(chatRoomInfo.roomId);
      parcel.writeString(chatRoomInfo.lastMessageUserId);
      parcel.writeInt(chatRoomInfo.top);
      parcel.writeInt(chatRoomInfo.numUncheckedMessages);
      // inviter goes through ProfileIN$$Parcelable.write with the shared map, at the same position
      // where read calls ProfileIN$$Parcelable.read.
      ProfileIN$$Parcelable.write(chatRoomInfo.inviter, parcel, flags, identityMap);
      parcel.writeInt(chatRoomInfo.lastMessageId);
      parcel.writeLong(chatRoomInfo.lastUpdatedUnixTime);
      // Booleans travel as ints, 1 for true and 0 for false, and read treats only 1 as true.
      parcel.writeInt(chatRoomInfo.open ? 1 : 0);
      parcel.writeInt(chatRoomInfo.lastMessageType);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public ChatRoomInfo getParcel() {
    return chatRoomInfo;
  }

  public static final Creator<ChatRoomInfo$$Parcelable> CREATOR = new Creator<ChatRoomInfo$$Parcelable>() {
    @Override
    public ChatRoomInfo$$Parcelable createFromParcel(Parcel parcel) {
      // A new map per top-level read keeps identity ints local to this one parcel.
      return new ChatRoomInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public ChatRoomInfo$$Parcelable[] newArray(int size) {
      return new ChatRoomInfo$$Parcelable[size];
    }
  };

  public static ChatRoomInfo read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // An identity that is still reserved belongs to an object whose fields are mid-read. Meeting
      // it again would return an incomplete room, so read throws instead.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ChatRoomInfo) identityMap.get(identity);
    }
    // The new object is registered under a reserved key before the nested profile and inviter
    // reads run, so those reads see the same map while this room is still being filled.
    int key = identityMap.reserve();
    ChatRoomInfo chatRoomInfo = new ChatRoomInfo();
    identityMap.put(key, chatRoomInfo);
    chatRoomInfo.flag = parcel.readLong();
    chatRoomInfo.mUnreadCount = parcel.readInt();
    chatRoomInfo.lastMessage = parcel.readString();
    int profileCount = parcel.readInt();
    // A negative count, as written for a null array, gives null. The loop then runs zero times,
    // because index 0 is not below the count, so the null array is never indexed.
    ChatProfileData[] profiles = profileCount < 0 ? null : new ChatProfileData[profileCount];
    for (int index = 0; index < profileCount; index++) {
      profiles[index] = ChatProfileData$$Parcelable.read(parcel, identityMap);
    }
    chatRoomInfo.profiles = profiles;
    chatRoomInfo.mLastReadMessageId = parcel.readInt();
    chatRoomInfo.roomId = parcel.readString();
    chatRoomInfo.lastMessageUserId = parcel.readString();
    chatRoomInfo.top = parcel.readInt();
    chatRoomInfo.numUncheckedMessages = parcel.readInt();
    chatRoomInfo.inviter = ProfileIN$$Parcelable.read(parcel, identityMap);
    chatRoomInfo.lastMessageId = parcel.readInt();
    chatRoomInfo.lastUpdatedUnixTime = parcel.readLong();
    chatRoomInfo.open = parcel.readInt() == 1;
    chatRoomInfo.lastMessageType = parcel.readInt();
    // Only now is the object stored under the identity read from the parcel, so later references
    // to that int resolve to this completed instance.
    identityMap.put(identity, chatRoomInfo);
    return chatRoomInfo;
  }
}
