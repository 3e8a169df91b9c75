/*
 * Carries a PurchaseSubscriptionPacket through an Android Parcel by writing its nine fields in a
 * fixed order and reading them back in that same order. writeToParcel and CREATOR each start a
 * fresh IdentityCollection and hand off to the static write and read methods. Those methods can
 * also share one collection, so an instance met twice is written once and afterwards referred to
 * by its integer key. read must consume values in exactly the order write produces them; changing
 * one side alone shifts every later field.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PurchaseSubscriptionPacket$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket> {
  private com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket purchaseSubscriptionPacket$$1;

  public static final Parcelable.Creator<PurchaseSubscriptionPacket$$Parcelable> CREATOR = new Creator<PurchaseSubscriptionPacket$$Parcelable>() {
    @Override
    public PurchaseSubscriptionPacket$$Parcelable createFromParcel(Parcel parcel) {
      // A new identity collection for each unparcel keeps keys from one parcel from resolving
      // against objects of another.
      return new PurchaseSubscriptionPacket$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    @Override
    public PurchaseSubscriptionPacket$$Parcelable[] newArray(int size) {
      return new PurchaseSubscriptionPacket$$Parcelable[size];
    }
  };

  public PurchaseSubscriptionPacket$$Parcelable(com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket purchaseSubscriptionPacket$$2) {
    purchaseSubscriptionPacket$$1 = purchaseSubscriptionPacket$$2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(purchaseSubscriptionPacket$$1, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket purchaseSubscriptionPacket$$2, Parcel parcel$$1, int flags$$1, org.parceler.IdentityCollection identityMap$$1) {
    // getKey gives -1 for an instance not yet written in this collection. Otherwise only its key
    // is written, and read hands back the object already rebuilt for that key.
    int identity$$1 = identityMap$$1.getKey(purchaseSubscriptionPacket$$2);
    if (identity$$1 != -1) {
      parcel$$1.writeInt(identity$$1);
    } else {
      // put registers the instance and returns a new key. The key is written ahead of the fields
      // so read can file the rebuilt object under the same key.
      parcel$$1.writeInt(identityMap$$1.put(purchaseSubscriptionPacket$$2));
      parcel$$1.writeString(purchaseSubscriptionPacket$$2.itemId);
      parcel$$1.writeDouble(purchaseSubscriptionPacket$$2.amount);
      parcel$$1.writeInt(purchaseSubscriptionPacket$$2.months);
      parcel$$1.writeString(purchaseSubscriptionPacket$$2.ticket);
      parcel$$1.writeString(purchaseSubscriptionPacket$$2.method);
      parcel$$1.writeDouble(purchaseSubscriptionPacket$$2.bonus);
      parcel$$1.writeInt(purchaseSubscriptionPacket$$2.days);
      parcel$$1.writeString(purchaseSubscriptionPacket$$2.id);
      parcel$$1.writeDouble(purchaseSubscriptionPacket$$2.priceDollars);
    }
  }

  public static com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket read(Parcel parcel$$1, org.parceler.IdentityCollection identityMap$$1) {
    // This int is the identity key that write put first, not an object hash code.
    int hashCode =parcel$$1.readInt();
    if (identityMap$$1.containsKey(hashCode)) {
      if (identityMap$$1.isReserved(hashCode)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket) identityMap$$1.get(hashCode);
    }
    // The empty instance is stored under a reserved key before its fields are read, so a key still
    // marked reserved signals a loop, as checked above.
    int constructorId = identityMap$$1.reserve();
    com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket purchaseSubscriptionPacket$$3 = new com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket();
    identityMap$$1.put(constructorId,purchaseSubscriptionPacket$$3);
    purchaseSubscriptionPacket$$3.itemId=parcel$$1.readString();
    purchaseSubscriptionPacket$$3.amount=parcel$$1.readDouble();
    purchaseSubscriptionPacket$$3.months=parcel$$1.readInt();
    purchaseSubscriptionPacket$$3.ticket=parcel$$1.readString();
    purchaseSubscriptionPacket$$3.method=parcel$$1.readString();
    purchaseSubscriptionPacket$$3.bonus=parcel$$1.readDouble();
    purchaseSubscriptionPacket$$3.days=parcel$$1.readInt();
    purchaseSubscriptionPacket$$3.id=parcel$$1.readString();
    purchaseSubscriptionPacket$$3.priceDollars=parcel$$1.readDouble();
    identityMap$$1.put(hashCode, purchaseSubscriptionPacket$$3);
    return purchaseSubscriptionPacket$$3;
  }

  @Override
  public com.dramelor.ziktalk2.data.PurchaseSubscriptionPacket getParcel() {
    return purchaseSubscriptionPacket$$1;
  }
}
