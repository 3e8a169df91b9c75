/*
 * Carries an ItemInfo through an Android Parcel. writeToParcel and CREATOR.createFromParcel each
 * start a fresh IdentityCollection and pass it to the static write and read, which use it to
 * replace a repeated instance with an integer reference. write puts that reference int before the
 * fields. read consumes the int first, then either returns a cached instance or builds a new one.
 */
package com.dramelor.ziktalk2.data

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ItemInfo$$Parcelable`(private val itemInfo: ItemInfo) : Parcelable,
    ParcelWrapper<ItemInfo> {

    override fun getParcel(): ItemInfo {
        return itemInfo
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each call uses a new cache, so only repeats inside this one write turn into references.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        write(itemInfo, destination, flags, IdentityCollection())
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ItemInfo$$Parcelable`> = object : Parcelable.Creator<`ItemInfo$$Parcelable`> {
            override fun newArray(size: Int): Array<`ItemInfo$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): `ItemInfo$$Parcelable` {
                return `ItemInfo$$Parcelable`(read(source, IdentityCollection()))
            }
        }

        @JvmStatic
        fun read(source: Parcel, cache: IdentityCollection): ItemInfo {
            val itemInfo__REFERENCE = source.readInt()
            // An already known reference points to an instance read earlier from this parcel
            if (cache.containsKey(itemInfo__REFERENCE)) {
                if (cache.isReserved(itemInfo__REFERENCE)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return cache.get(itemInfo__REFERENCE) as ItemInfo
                }
            } else {
                // The new instance is cached before its fields are read, so a nested reference to
                // it would resolve instead of recursing.
                val itemInfo__ITEM_ID__REFERENCE = cache.reserve()
                val itemInfo = ItemInfo()
                cache.put(itemInfo__ITEM_ID__REFERENCE, itemInfo)
                // Reads must follow write's exact order and types: String, Int, Double, Int, Int,
                // String. Any mismatch shifts every later value.
                itemInfo.itemId = source.readString()
                itemInfo.amount = source.readInt()
                itemInfo.priceDollar = source.readDouble()
                itemInfo.priceWon = source.readInt()
                itemInfo.bonus = source.readInt()
                itemInfo.paypal = source.readString()
                cache.put(itemInfo__REFERENCE, itemInfo)
                return itemInfo
            }
        }

        @JvmStatic
        fun write(itemInfo: ItemInfo, dest: Parcel, flags: Int, cache: IdentityCollection) {
            // A result of -1 means this cache has not seen the instance yet. Otherwise only its
            // key is written and the fields are skipped.
            val itemInfo__REFERENCE = cache.getKey(itemInfo)
            if (itemInfo__REFERENCE != -1) {
                dest.writeInt(itemInfo__REFERENCE)
            } else {
                dest.writeInt(cache.put(itemInfo))
                dest.writeString(itemInfo.itemId)
                dest.writeInt(itemInfo.amount)
                dest.writeDouble(itemInfo.priceDollar)
                dest.writeInt(itemInfo.priceWon)
                dest.writeInt(itemInfo.bonus)
                dest.writeString(itemInfo.paypal)
            }
        }
    }
}
