/*
 * Wraps a CallPushData so it can travel in an Android Parcel, writing and reading its fields in
 * one fixed order. write sends an identity id first and writes the fields only the first time an
 * object is seen. read mirrors this and returns the already built object when the id is known. The
 * nested caller and chat objects go through their own wrappers with the same IdentityCollection,
 * so shared references stay shared within one parcel. Any change to the field list must be made
 * the same way in read and write, or every later field is misread.
 */
package com.dramelor.ziktalk2.data

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

open class `CallPushData$$Parcelable`(
    private val callPushData: CallPushData
) : Parcelable, ParcelWrapper<CallPushData> {
    override fun getParcel(): CallPushData = callPushData

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A fresh IdentityCollection for each write means object sharing is tracked only within
        // this one parcel.
        write(callPushData, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`CallPushData$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `CallPushData$$Parcelable` {
                // Reading also starts with an empty collection, matching the fresh one used by
                // writeToParcel.
                return `CallPushData$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`CallPushData$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }


        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): CallPushData {
            val int = parcel.readInt()
            // A known id means this object was already read earlier in the same parcel, so its
            // fields do not appear again.
            if (identityCollection.containsKey(int)) {
                if (identityCollection.isReserved(int)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityCollection.get(int) as CallPushData
            }

            // The new instance is registered before any field is read, so the nested reads below
            // can find it.
            val reservation = identityCollection.reserve()
            val parcelableInstance = CallPushData()
            identityCollection.put(reservation, parcelableInstance)
            parcelableInstance.tokSessionId = parcel.readString()
            // The nullable Boolean takes one or two ints: -1 for null, otherwise a marker followed
            // by 1 for true or 0 for false.
            parcelableInstance.isAudioCall = if(parcel.readInt() < 0) null else parcel.readInt() == 1
            parcelableInstance.lessonSessionId = parcel.readString()
            parcelableInstance.callMin = parcel.readInt()
            parcelableInstance.lessonId = parcel.readString()
            parcelableInstance.sessionId = parcel.readString()
            parcelableInstance.tokKey = parcel.readInt()
            parcelableInstance.token = parcel.readString()
            parcelableInstance.caller = `ProfileINFTP$$Parcelable`.read(parcel, identityCollection)
            parcelableInstance.receiverId = parcel.readString()
            parcelableInstance.calls = parcel.readInt()
            parcelableInstance.chat = `ChatRoomInfo$$Parcelable`.read(parcel, identityCollection)
            parcelableInstance.lessonEntry = parcel.readString()
            parcelableInstance.action = parcel.readString()
            parcelableInstance.learnLang = parcel.readString()
            // Registering the instance under the id read from the parcel lets later references in
            // the same parcel resolve to it.
            identityCollection.put(int, parcelableInstance)
            return parcelableInstance
        }

        @JvmStatic
        fun write(view: CallPushData, parcel: Parcel, i: Int, identityCollection: IdentityCollection) {
            val existingId = identityCollection.getKey(view)
            if (existingId != -1){
                parcel.writeInt(existingId)
            }else{
                // put stores the object and returns its new id. The id comes before the fields so
                // that read can register the object.
                parcel.writeInt(identityCollection.put(view))
                parcel.writeString(view.tokSessionId)
                if(view.isAudioCall == null)
                    parcel.writeInt(-1)
                else {
                    parcel.writeInt(1)
                    parcel.writeInt(if(view.isAudioCall == true) 1 else 0)
                }
                parcel.writeString(view.lessonSessionId)
                parcel.writeInt(view.callMin)
                parcel.writeString(view.lessonId)
                parcel.writeString(view.sessionId)
                parcel.writeInt(view.tokKey)
                parcel.writeString(view.token)
                `ProfileINFTP$$Parcelable`.write(view.caller,parcel,i,identityCollection)
                parcel.writeString(view.receiverId)
                parcel.writeInt(view.calls)
                `ChatRoomInfo$$Parcelable`.write(view.chat,parcel,i,identityCollection)
                parcel.writeString(view.lessonEntry)
                parcel.writeString(view.action)
                parcel.writeString(view.learnLang)
            }
        }

    }
}
