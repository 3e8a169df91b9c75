/*
 * Copies an ItemInfo2 into a Parcel and back. The static write emits an identity id and then eight
 * fields in a fixed order: itemId, amount, iosId, price, bonus, paypalId, type, androidId. The
 * static read consumes them in exactly that order, so the two lists must stay in step or values
 * land in the wrong fields. Each top-level call uses its own IdentityCollection.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ItemInfo2$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.ItemInfo2> {

	private com.dramelor.ziktalk2.data.ItemInfo2 itemInfo2$$0;

	public ItemInfo2$$Parcelable(com.dramelor.ziktalk2.data.ItemInfo2 itemInfo2$$2) {
		itemInfo2$$0 = itemInfo2$$2;
	}

	/**
	 * An id that is already known returns the stored instance and reads no fields. An id that is
	 * known but only reserved throws, because that object is still being built.
	 */
	@SuppressWarnings("unchecked")
	public static com.dramelor.ziktalk2.data.ItemInfo2 read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$1243) {
		int int$$0 = parcel$$2.readInt();
		if (identity$$1243.containsKey(int$$0)) {
			if (identity$$1243.isReserved(int$$0)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dramelor.ziktalk2.data.ItemInfo2) identity$$1243.get(int$$0); 
		} else {	
			// The new instance is stored under a reserved id before its fields are read, and is
			// stored again under the writer's id once it is complete.
			int int$$1 = identity$$1243.reserve();
			com.dramelor.ziktalk2.data.ItemInfo2 itemInfo2$$1 = new com.dramelor.ziktalk2.data.ItemInfo2();
			identity$$1243.put(int$$1, itemInfo2$$1);
			itemInfo2$$1.itemId = parcel$$2.readString();
			// Doubles are read back with full precision. A mismatched order would still succeed
			// here but would shift the bytes of later fields.
			itemInfo2$$1.amount = parcel$$2.readDouble();
			itemInfo2$$1.iosId = parcel$$2.readString();
			itemInfo2$$1.price = parcel$$2.readDouble();
			itemInfo2$$1.bonus = parcel$$2.readDouble();
			itemInfo2$$1.paypalId = parcel$$2.readString();
			itemInfo2$$1.type = parcel$$2.readString();
			itemInfo2$$1.androidId = parcel$$2.readString();
			identity$$1243.put(int$$0, itemInfo2$$1);
			return itemInfo2$$1;
		}
	}

	public static void write(com.dramelor.ziktalk2.data.ItemInfo2 itemInfo2$$2, Parcel parcel$$3, int flag$$0, org.parceler.IdentityCollection identity$$1244) {
		// A result of -1 means the item has not been written in this pass, so its full fields
		// follow. Otherwise only the earlier id is written.
		int int$$2 = identity$$1244.getKey(itemInfo2$$2);
		if (int$$2 != -1) {
			parcel$$3.writeInt(int$$2);
		} else {
			// Null strings are written as null and read back as null by Parcel.readString.
			parcel$$3.writeInt(identity$$1244.put(itemInfo2$$2));
			parcel$$3.writeString(itemInfo2$$2.itemId);
			parcel$$3.writeDouble(itemInfo2$$2.amount);
			parcel$$3.writeString(itemInfo2$$2.iosId);
			parcel$$3.writeDouble(itemInfo2$$2.price);
			parcel$$3.writeDouble(itemInfo2$$2.bonus);
			parcel$$3.writeString(itemInfo2$$2.paypalId);
			parcel$$3.writeString(itemInfo2$$2.type);
			parcel$$3.writeString(itemInfo2$$2.androidId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$3, int flags) {
		// A new IdentityCollection per call means ids from separate parcels never mix.
		write(itemInfo2$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
	}

	@Override
	public com.dramelor.ziktalk2.data.ItemInfo2 getParcel() {
		return itemInfo2$$0;
	}

	public static final android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ItemInfo2$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ItemInfo2$$Parcelable>() {
		@Override
		public com.dramelor.ziktalk2.data.ItemInfo2$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			// Reads with a new collection and wraps the result; getParcel later returns that same
			// instance.
			return new com.dramelor.ziktalk2.data.ItemInfo2$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection())); 
		}

		@Override
		public com.dramelor.ziktalk2.data.ItemInfo2$$Parcelable[] newArray(int size) {
			return new com.dramelor.ziktalk2.data.ItemInfo2$$Parcelable[size];
		}
	};
}
