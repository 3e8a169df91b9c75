/*
 * Copies a ProfileINFTP into a Parcel and back. After the identity id, write emits p, t, f, i and
 * n, where t is an int and the rest are strings. The static read consumes the same values in the
 * same order. Reordering any field on one side only would make read shift values between fields or
 * misread the int.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ProfileINFTP$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.ProfileINFTP> {

	private com.dramelor.ziktalk2.data.ProfileINFTP profileINFTP$$0;

	public ProfileINFTP$$Parcelable(com.dramelor.ziktalk2.data.ProfileINFTP profileINFTP$$2) {
		profileINFTP$$0 = profileINFTP$$2;
	}

	/**
	 * A known id returns the stored instance and reads nothing more. A known but reserved id
	 * throws, because that object is still under construction.
	 */
	@SuppressWarnings("unchecked")
	public static com.dramelor.ziktalk2.data.ProfileINFTP read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$1243) {
		int int$$0 = parcel$$2.readInt();
		if (identity$$1243.containsKey(int$$0)) {
			if (identity$$1243.isReserved(int$$0)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dramelor.ziktalk2.data.ProfileINFTP) identity$$1243.get(int$$0); 
		} else {	
			// The instance is placed under a reserved id before its fields are read, and placed
			// again under the writer's id afterwards.
			int int$$1 = identity$$1243.reserve();
			com.dramelor.ziktalk2.data.ProfileINFTP profileINFTP$$1 = new com.dramelor.ziktalk2.data.ProfileINFTP();
			identity$$1243.put(int$$1, profileINFTP$$1);
			profileINFTP$$1.p = parcel$$2.readString();
			// t sits between p and f as an int and must be matched by writeInt at the same
			// position in write.
			profileINFTP$$1.t = parcel$$2.readInt();
			profileINFTP$$1.f = parcel$$2.readString();
			profileINFTP$$1.i = parcel$$2.readString();
			profileINFTP$$1.n = parcel$$2.readString();
			identity$$1243.put(int$$0, profileINFTP$$1);
			return profileINFTP$$1;
		}
	}

	public static void write(com.dramelor.ziktalk2.data.ProfileINFTP profileINFTP$$2, Parcel parcel$$3, int flag$$0, org.parceler.IdentityCollection identity$$1244) {
		// A result of -1 means the object is written in full. Any other value means it was already
		// written in this pass, so only its id goes out.
		int int$$2 = identity$$1244.getKey(profileINFTP$$2);
		if (int$$2 != -1) {
			parcel$$3.writeInt(int$$2);
		} else {
			parcel$$3.writeInt(identity$$1244.put(profileINFTP$$2));
			parcel$$3.writeString(profileINFTP$$2.p);
			parcel$$3.writeInt(profileINFTP$$2.t);
			parcel$$3.writeString(profileINFTP$$2.f);
			parcel$$3.writeString(profileINFTP$$2.i);
			parcel$$3.writeString(profileINFTP$$2.n);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$3, int flags) {
		// A new IdentityCollection is used per call.
		write(profileINFTP$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
	}

	@Override
	public com.dramelor.ziktalk2.data.ProfileINFTP getParcel() {
		return profileINFTP$$0;
	}

	public static final android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ProfileINFTP$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.ProfileINFTP$$Parcelable>() {
		@Override
		public com.dramelor.ziktalk2.data.ProfileINFTP$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			// Rebuilds the object with a new collection and wraps it.
			return new com.dramelor.ziktalk2.data.ProfileINFTP$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection())); 
		}

		@Override
		public com.dramelor.ziktalk2.data.ProfileINFTP$$Parcelable[] newArray(int size) {
			return new com.dramelor.ziktalk2.data.ProfileINFTP$$Parcelable[size];
		}
	};
}
