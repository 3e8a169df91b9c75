/*
 * Copies a ProfileINTOP, including its nullable Integer o, into a Parcel and back. After the
 * identity id, write emits p, t, i, n and then o. The static read consumes them in that order. o
 * is framed by a presence marker, so null survives the trip. Both methods must agree on field
 * order and on this marker.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ProfileINTOP$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.ProfileINTOP> {

	private com.dramelor.ziktalk2.data.ProfileINTOP profileINTOP$$0;

	public ProfileINTOP$$Parcelable(com.dramelor.ziktalk2.data.ProfileINTOP profileINTOP$$2) {
		profileINTOP$$0 = profileINTOP$$2;
	}

	/**
	 * A known id returns the stored instance. A known but reserved id throws, because that
	 * instance is still being filled.
	 */
	@SuppressWarnings("unchecked")
	public static com.dramelor.ziktalk2.data.ProfileINTOP read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$1243) {
		int int$$0 = parcel$$2.readInt();
		if (identity$$1243.containsKey(int$$0)) {
			if (identity$$1243.isReserved(int$$0)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dramelor.ziktalk2.data.ProfileINTOP) identity$$1243.get(int$$0); 
		} else {	
			// Stores the new instance under a reserved id first, and under the writer's id once
			// all fields are set.
			int int$$1 = identity$$1243.reserve();
			com.dramelor.ziktalk2.data.ProfileINTOP profileINTOP$$1 = new com.dramelor.ziktalk2.data.ProfileINTOP();
			identity$$1243.put(int$$1, profileINTOP$$1);
			profileINTOP$$1.p = parcel$$2.readString();
			profileINTOP$$1.t = parcel$$2.readInt();
			profileINTOP$$1.i = parcel$$2.readString();
			profileINTOP$$1.n = parcel$$2.readString();
			java.lang.Integer integer$$0 = null;
			int int$$2 = parcel$$2.readInt();
			// A negative marker restores null. Any marker of 0 or more means a value follows, so o
			// = 5 is written as 1 then 5 and read back as 5.
			if (int$$2 < 0) {
				integer$$0 = null;
			} else {
				integer$$0 = parcel$$2.readInt();
			}
			profileINTOP$$1.o = integer$$0;
			identity$$1243.put(int$$0, profileINTOP$$1);
			return profileINTOP$$1;
		}
	}

	public static void write(com.dramelor.ziktalk2.data.ProfileINTOP profileINTOP$$2, Parcel parcel$$3, int flag$$0, org.parceler.IdentityCollection identity$$1244) {
		// A result of -1 means the object has not been written in this pass, so its fields follow
		// the new id.
		int int$$2 = identity$$1244.getKey(profileINTOP$$2);
		if (int$$2 != -1) {
			parcel$$3.writeInt(int$$2);
		} else {
			parcel$$3.writeInt(identity$$1244.put(profileINTOP$$2));
			parcel$$3.writeString(profileINTOP$$2.p);
			parcel$$3.writeInt(profileINTOP$$2.t);
			parcel$$3.writeString(profileINTOP$$2.i);
			parcel$$3.writeString(profileINTOP$$2.n);
			if (profileINTOP$$2.o == null) {
				// -1 marks null, so no value int follows it.
				parcel$$3.writeInt(-1);
			} else {
				// 1 marks that a value is present, and the unboxed int follows it.
				parcel$$3.writeInt(1);
				parcel$$3.writeInt(profileINTOP$$2.o);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$3, int flags) {
		// A new identity table is used per call.
		write(profileINTOP$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
	}

	@Override
	public com.dramelor.ziktalk2.data.ProfileINTOP getParcel() {
		return profileINTOP$$0;
	}

	public static final android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ProfileINTOP$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ProfileINTOP$$Parcelable>() {
		@Override
		public com.dramelor.ziktalk2.data.ProfileINTOP$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			// Reads with a new collection and wraps the rebuilt object.
			return new com.dramelor.ziktalk2.data.ProfileINTOP$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection())); 
		}

		@Override
		public com.dramelor.ziktalk2.data.ProfileINTOP$$Parcelable[] newArray(int size) {
			return new com.dramelor.ziktalk2.data.ProfileINTOP$$Parcelable[size];
		}
	};
}
