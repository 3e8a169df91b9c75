/*
 * Copies a ProfileIN into a Parcel and back. The static write emits an identity id and then i and
 * n as strings. The static read consumes the same three values in the same order. Each top-level
 * write or create call builds its own IdentityCollection.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ProfileIN$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.ProfileIN> {

	private com.dramelor.ziktalk2.data.ProfileIN profileIN$$0;

	public ProfileIN$$Parcelable(com.dramelor.ziktalk2.data.ProfileIN profileIN$$2) {
		profileIN$$0 = profileIN$$2;
	}

	/**
	 * An id that is already known returns the stored instance without reading strings. An id that
	 * is known but only reserved throws, because that instance is not yet complete.
	 */
	@SuppressWarnings("unchecked")
	public static com.dramelor.ziktalk2.data.ProfileIN read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$1243) {
		int int$$0 = parcel$$2.readInt();
		if (identity$$1243.containsKey(int$$0)) {
			if (identity$$1243.isReserved(int$$0)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dramelor.ziktalk2.data.ProfileIN) identity$$1243.get(int$$0); 
		} else {	
			// Stores the new object under a reserved id before filling it, then stores it under
			// the id read from the parcel.
			int int$$1 = identity$$1243.reserve();
			com.dramelor.ziktalk2.data.ProfileIN profileIN$$1 = new com.dramelor.ziktalk2.data.ProfileIN();
			identity$$1243.put(int$$1, profileIN$$1);
			// i must be read before n, matching the order in write. Null strings come back as
			// null.
			profileIN$$1.i = parcel$$2.readString();
			profileIN$$1.n = parcel$$2.readString();
			identity$$1243.put(int$$0, profileIN$$1);
			return profileIN$$1;
		}
	}

	public static void write(com.dramelor.ziktalk2.data.ProfileIN profileIN$$2, Parcel parcel$$3, int flag$$0, org.parceler.IdentityCollection identity$$1244) {
		// A result of -1 means this instance is new in this pass, so both strings follow the
		// freshly assigned id.
		int int$$2 = identity$$1244.getKey(profileIN$$2);
		if (int$$2 != -1) {
			parcel$$3.writeInt(int$$2);
		} else {
			parcel$$3.writeInt(identity$$1244.put(profileIN$$2));
			parcel$$3.writeString(profileIN$$2.i);
			parcel$$3.writeString(profileIN$$2.n);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$3, int flags) {
		// A new identity table per call keeps ids local to one parcel.
		write(profileIN$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
	}

	@Override
	public com.dramelor.ziktalk2.data.ProfileIN getParcel() {
		return profileIN$$0;
	}

	public static final android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ProfileIN$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ProfileIN$$Parcelable>() {
		@Override
		public com.dramelor.ziktalk2.data.ProfileIN$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			// Reads with a new collection; getParcel on the returned wrapper gives back the
			// rebuilt ProfileIN.
			return new com.dramelor.ziktalk2.data.ProfileIN$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection())); 
		}

		@Override
		public com.dramelor.ziktalk2.data.ProfileIN$$Parcelable[] newArray(int size) {
			return new com.dramelor.ziktalk2.data.ProfileIN$$Parcelable[size];
		}
	};
}
