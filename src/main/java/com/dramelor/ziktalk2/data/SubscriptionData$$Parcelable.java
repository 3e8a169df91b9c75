/*
 * Carries a SubscriptionData through an Android Parcel. writeToParcel and CREATOR start a fresh
 * IdentityCollection and delegate to the static write and read methods, which can also share one
 * collection so a repeated instance is stored once and later referenced by its integer key. The
 * two nullable Long dates travel as a marker int, followed by a long only when the date is
 * non-null, and the booleans travel as ints. read must take values in exactly the order write
 * emits them, markers included, or every later field is misread.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class SubscriptionData$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.SubscriptionData> {
  private com.dramelor.ziktalk2.data.SubscriptionData subscriptionData$$1;

  public static final Parcelable.Creator<SubscriptionData$$Parcelable> CREATOR = new Creator<SubscriptionData$$Parcelable>() {
    @Override
    public SubscriptionData$$Parcelable createFromParcel(Parcel parcel) {
      // A new identity collection for each unparcel keeps keys from one parcel from matching
      // objects of another.
      return new SubscriptionData$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    @Override
    public SubscriptionData$$Parcelable[] newArray(int size) {
      return new SubscriptionData$$Parcelable[size];
    }
  };

  public SubscriptionData$$Parcelable(com.dramelor.ziktalk2.data.SubscriptionData subscriptionData$$2) {
    subscriptionData$$1 = subscriptionData$$2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(subscriptionData$$1, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.dramelor.ziktalk2.data.SubscriptionData subscriptionData$$2, Parcel parcel$$1, int flags$$1, org.parceler.IdentityCollection identityMap$$1) {
    int identity$$1 = identityMap$$1.getKey(subscriptionData$$2);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put registers the instance and returns a new key, written first so read can file the
      // rebuilt object under that key. An instance already known gets only its key, through the
      // branch above.
      parcel$$1.writeInt(identityMap$$1.put(subscriptionData$$2));
      parcel$$1.writeInt(subscriptionData$$2.cumulativePostpones);
      parcel$$1.writeDouble(subscriptionData$$2.amount);
      parcel$$1.writeInt(subscriptionData$$2.countCur);
      parcel$$1.writeInt(subscriptionData$$2.maxPostpones);
      parcel$$1.writeInt(subscriptionData$$2.cumulativeHolds);
      // -1 marks a null value, 1 a following long
      if (subscriptionData$$2.expiryDateUnixSeconds == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeLong(subscriptionData$$2.expiryDateUnixSeconds);
      }
      parcel$$1.writeInt(subscriptionData$$2.countMax);
      parcel$$1.writeString(subscriptionData$$2.chargeTime);
      parcel$$1.writeInt(subscriptionData$$2.cumulativeTimeChanges);
      parcel$$1.writeInt(subscriptionData$$2.cumulativeChangeDays);
      parcel$$1.writeInt(subscriptionData$$2.cumulativeAdvances);
      // Same nullable encoding as the expiry date: no long follows the -1.
      if (subscriptionData$$2.holdDateUnixSeconds == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeLong(subscriptionData$$2.holdDateUnixSeconds);
      }
      parcel$$1.writeInt(subscriptionData$$2.maxChangeDays);
      // A primitive long cannot be null, so it is written without a marker.
      parcel$$1.writeLong(subscriptionData$$2.purchaseDateUnixSeconds);
      parcel$$1.writeInt(subscriptionData$$2.maxTimeChanges);
      parcel$$1.writeString(subscriptionData$$2.days);
      // true becomes 1 and false becomes 0; read counts only 1 as true.
      parcel$$1.writeInt(subscriptionData$$2.initialized ? 1 : 0);
      parcel$$1.writeInt(subscriptionData$$2.cancelled ? 1 : 0);
      parcel$$1.writeString(subscriptionData$$2.id);
      parcel$$1.writeInt(subscriptionData$$2.maxAdvances);
      parcel$$1.writeInt(subscriptionData$$2.maxHolds);
      parcel$$1.writeInt(subscriptionData$$2.postpone);
    }
  }

  public static com.dramelor.ziktalk2.data.SubscriptionData read(Parcel parcel$$1, org.parceler.IdentityCollection identityMap$$1) {
    int hashCode =parcel$$1.readInt();
    if (identityMap$$1.containsKey(hashCode)) {
      // A reserved key belongs to an object still being built, and reaching it again would return
      // a half-filled instance, so this throws instead.
      if (identityMap$$1.isReserved(hashCode)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dramelor.ziktalk2.data.SubscriptionData) identityMap$$1.get(hashCode);
    }
    // The empty instance is stored under a reserved key before any field is read.
    int constructorId = identityMap$$1.reserve();
    com.dramelor.ziktalk2.data.SubscriptionData subscriptionData$$3 = new com.dramelor.ziktalk2.data.SubscriptionData();
    identityMap$$1.put(constructorId,subscriptionData$$3);
    subscriptionData$$3.cumulativePostpones=parcel$$1.readInt();
    subscriptionData$$3.amount=parcel$$1.readDouble();
    subscriptionData$$3.countCur=parcel$$1.readInt();
    subscriptionData$$3.maxPostpones=parcel$$1.readInt();
    subscriptionData$$3.cumulativeHolds=parcel$$1.readInt();
    {
      int i$$3=0;
      i$$3=parcel$$1.readInt();
      // Any negative marker gives null and reads no long. For example, a null expiry wrote -1 with
      // nothing after it, so the next readInt correctly yields countMax.
      subscriptionData$$3.expiryDateUnixSeconds=i$$3<0?null:parcel$$1.readLong();
    }
    subscriptionData$$3.countMax=parcel$$1.readInt();
    subscriptionData$$3.chargeTime=parcel$$1.readString();
    subscriptionData$$3.cumulativeTimeChanges=parcel$$1.readInt();
    subscriptionData$$3.cumulativeChangeDays=parcel$$1.readInt();
    subscriptionData$$3.cumulativeAdvances=parcel$$1.readInt();
    {
      int i$$6=0;
      i$$6=parcel$$1.readInt();
      subscriptionData$$3.holdDateUnixSeconds=i$$6<0?null:parcel$$1.readLong();
    }
    subscriptionData$$3.maxChangeDays=parcel$$1.readInt();
    subscriptionData$$3.purchaseDateUnixSeconds=parcel$$1.readLong();
    subscriptionData$$3.maxTimeChanges=parcel$$1.readInt();
    subscriptionData$$3.days=parcel$$1.readString();
    // Any value other than 1 reads as false.
    subscriptionData$$3.initialized=parcel$$1.readInt()==1;
    subscriptionData$$3.cancelled=parcel$$1.readInt()==1;
    subscriptionData$$3.id=parcel$$1.readString();
    subscriptionData$$3.maxAdvances=parcel$$1.readInt();
    subscriptionData$$3.maxHolds=parcel$$1.readInt();
    subscriptionData$$3.postpone=parcel$$1.readInt();
    // Registers the finished object under the stream's key so later references in the same parcel
    // resolve to this instance.
    identityMap$$1.put(hashCode, subscriptionData$$3);
    return subscriptionData$$3;
  }

  @Override
  public com.dramelor.ziktalk2.data.SubscriptionData getParcel() {
    return subscriptionData$$1;
  }
}
