/*
 * Copies an InvitePhoneInfoData into an Android Parcel and back, using Parceler's ParcelWrapper
 * contract. The static write lays out an identity id, then phoneNumber, isInvited, name and
 * isSelected. The static read takes in that same sequence in the same order, so adding or moving a
 * field means changing both methods. Each writeToParcel or createFromParcel call starts a new
 * IdentityCollection, so ids only mean something within one pass over a parcel.
 */
package com.dramelor.ziktalk2.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class InvitePhoneInfoData$$Parcelable implements Parcelable, ParcelWrapper<com.dramelor.ziktalk2.data.InvitePhoneInfoData> {

	private com.dramelor.ziktalk2.data.InvitePhoneInfoData invitePhoneInfoData$$0;

	public InvitePhoneInfoData$$Parcelable(com.dramelor.ziktalk2.data.InvitePhoneInfoData invitePhoneInfoData$$2) {
		invitePhoneInfoData$$0 = invitePhoneInfoData$$2;
	}

	/**
	 * Reads an id first. If the id is already in the collection, that object was read earlier in
	 * this pass, so the stored instance is returned and no fields are read.
	 */
	@SuppressWarnings("unchecked")
	public static com.dramelor.ziktalk2.data.InvitePhoneInfoData read(Parcel parcel$$2, org.parceler.IdentityCollection identity$$1243) {
		int int$$0 = parcel$$2.readInt();
		if (identity$$1243.containsKey(int$$0)) {
			// A reserved id belongs to an instance that is still being filled, so this throws
			// instead of returning a half-built object.
			if (identity$$1243.isReserved(int$$0)) {
				throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.dramelor.ziktalk2.data.InvitePhoneInfoData) identity$$1243.get(int$$0); 
		} else {	
			// Reserves a slot and stores the new instance in it before any fields are read, so the
			// object can be found while it is under construction.
			int int$$1 = identity$$1243.reserve();
			com.dramelor.ziktalk2.data.InvitePhoneInfoData invitePhoneInfoData$$1 = new com.dramelor.ziktalk2.data.InvitePhoneInfoData();
			identity$$1243.put(int$$1, invitePhoneInfoData$$1);
			invitePhoneInfoData$$1.phoneNumber = parcel$$2.readString();
			// Booleans travel as ints: 1 reads back as true, and any other value, including 0,
			// reads back as false.
			invitePhoneInfoData$$1.isInvited = parcel$$2.readInt() == 1;
			invitePhoneInfoData$$1.name = parcel$$2.readString();
			invitePhoneInfoData$$1.isSelected = parcel$$2.readInt() == 1;
			// Registers the finished instance under the id the writer sent, so later references to
			// that id in the same parcel resolve to it.
			identity$$1243.put(int$$0, invitePhoneInfoData$$1);
			return invitePhoneInfoData$$1;
		}
	}

	public static void write(com.dramelor.ziktalk2.data.InvitePhoneInfoData invitePhoneInfoData$$2, Parcel parcel$$3, int flag$$0, org.parceler.IdentityCollection identity$$1244) {
		// getKey returns -1 for an instance not yet written in this pass. Otherwise only its id is
		// written, and read hands back the earlier copy.
		int int$$2 = identity$$1244.getKey(invitePhoneInfoData$$2);
		if (int$$2 != -1) {
			parcel$$3.writeInt(int$$2);
		} else {
			// put assigns a new id, and that id is the first value read will consume.
			parcel$$3.writeInt(identity$$1244.put(invitePhoneInfoData$$2));
			parcel$$3.writeString(invitePhoneInfoData$$2.phoneNumber);
			parcel$$3.writeInt(invitePhoneInfoData$$2.isInvited ? 1 : 0);
			parcel$$3.writeString(invitePhoneInfoData$$2.name);
			parcel$$3.writeInt(invitePhoneInfoData$$2.isSelected ? 1 : 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$3, int flags) {
		// Because each call uses a new collection, two separate writes of the same object each
		// carry the full data.
		write(invitePhoneInfoData$$0, parcel$$3, flags, new org.parceler.IdentityCollection());
	}

	@Override
	public com.dramelor.ziktalk2.data.InvitePhoneInfoData getParcel() {
		return invitePhoneInfoData$$0;
	}

	public static final android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.InvitePhoneInfoData$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.dramelor.ziktalk2.data.InvitePhoneInfoData$$Parcelable>() {
		@Override
		public com.dramelor.ziktalk2.data.InvitePhoneInfoData$$Parcelable createFromParcel(android.os.Parcel parcel$$1) {
			return new com.dramelor.ziktalk2.data.InvitePhoneInfoData$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection())); 
		}

		@Override
		public com.dramelor.ziktalk2.data.InvitePhoneInfoData$$Parcelable[] newArray(int size) {
			return new com.dramelor.ziktalk2.data.InvitePhoneInfoData$$Parcelable[size];
		}
	};
}
