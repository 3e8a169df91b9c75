/*
 * Flattens an OrderWireTransferResponse into an Android Parcel and rebuilds it, using Parceler's
 * IdentityCollection so that an instance met twice in one pass is written once and afterwards
 * referred to by its integer key. The wrapper's writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand off to the companion write and read. Every record begins with an int
 * key. Write then emits the eight fields in a fixed order and read consumes them in that same
 * order, so the two lists must change together.
 */
package com.dramelor.ziktalk2.data.response

import android.os.Parcel
import android.os.Parcelable

import java.util.Date

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `OrderWireTransferResponse$$Parcelable`(private val orderWireTransferResponse: OrderWireTransferResponse)
    : Parcelable, ParcelWrapper<OrderWireTransferResponse> {
    override fun getParcel() = orderWireTransferResponse

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(orderWireTransferResponse, parcel, flags, IdentityCollection())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`OrderWireTransferResponse$$Parcelable`> =
                object : Parcelable.Creator<`OrderWireTransferResponse$$Parcelable`> {
                    override fun createFromParcel(parcel: Parcel): `OrderWireTransferResponse$$Parcelable` {
                        return `OrderWireTransferResponse$$Parcelable`(read(parcel, IdentityCollection()))
                    }

                    override fun newArray(size: Int): Array<`OrderWireTransferResponse$$Parcelable`?> {
                        return arrayOfNulls(size)
                    }
                }

        @JvmStatic
        fun read(parcel: Parcel, collection: IdentityCollection): OrderWireTransferResponse {
            // The leading int is the key that write assigned; a key already in the collection
            // means only this reference was written, with no field data after it.
            val identity = parcel.readInt()
            // Already read (or still being built) under this identity
            if (collection.containsKey(identity)) {
                // A reserved key marks an instance whose read has begun but not finished, so
                // returning it would hand back a half-filled object.
                if (collection.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return collection.get(identity) as OrderWireTransferResponse
            }
            val reservation = collection.reserve()
            val response = OrderWireTransferResponse()
            collection.put(reservation, response)
            // Field order mirrors write exactly: item, bank, price, dueDate, dueUnixMillis,
            // bankAccountNumber, error, accountHolderName; one mismatch misreads every later
            // value.
            response.item = parcel.readString()
            response.bank = parcel.readString()
            response.price = parcel.readInt()
            // The nullable cast lets a null date that write stored come back as null.
            response.dueDate = parcel.readSerializable() as Date?
            response.dueUnixMillis = parcel.readLong()
            response.bankAccountNumber = parcel.readString()
            response.error = parcel.readInt()
            response.accountHolderName = parcel.readString()
            collection.put(identity, response)
            return response
        }

        @JvmStatic
        fun write(response: OrderWireTransferResponse, parcel: Parcel, flags: Int, collection: IdentityCollection) {
            // getKey gives -1 for an instance not yet in this collection; otherwise only the
            // existing key is written and read resolves it from its own collection.
            val key = collection.getKey(response)
            if (key != -1) {
                // Already written; only the reference is stored
                parcel.writeInt(key)
            } else {
                // put registers the instance and returns its new key, which is written first so
                // that read sees it before the fields.
                parcel.writeInt(collection.put(response))
                parcel.writeString(response.item)
                parcel.writeString(response.bank)
                parcel.writeInt(response.price)
                parcel.writeSerializable(response.dueDate)
                parcel.writeLong(response.dueUnixMillis)
                parcel.writeString(response.bankAccountNumber)
                parcel.writeInt(response.error)
                parcel.writeString(response.accountHolderName)
            }
        }
    }
}
