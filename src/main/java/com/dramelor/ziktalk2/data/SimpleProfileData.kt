/*
 * Lets Android pass a minimal profile as a Parcelable: writeToParcel writes five fields in order,
 * and CREATOR rebuilds an instance through the parcel constructor.
 */
package com.dramelor.ziktalk2.data

import android.os.Parcel
import android.os.Parcelable

class SimpleProfileData() : Parcelable {
    /**
     * Public Java fields; name, photo URL and type are set only from a parcel.
     */
    @JvmField
    var id: String? = null
    var name: String? = null
        private set
    var profilePhotoUrl: String? = null
        private set
    @JvmField
    var onlineStatus = 0.toByte()
    var type = 0
        private set

    /**
     * Must read in exactly the order writeToParcel writes: id, name, photo URL, status byte, type;
     * any mismatch shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        profilePhotoUrl = parcel.readString()
        onlineStatus = parcel.readByte()
        type = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(profilePhotoUrl)
        parcel.writeByte(onlineStatus)
        parcel.writeInt(type)
    }

    companion object CREATOR : Parcelable.Creator<SimpleProfileData> {
        override fun createFromParcel(parcel: Parcel): SimpleProfileData {
            return SimpleProfileData(parcel)
        }

        override fun newArray(size: Int): Array<SimpleProfileData?> {
            return arrayOfNulls(size)
        }
    }
}
