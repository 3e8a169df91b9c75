/*
 * Writes a SubscriptionsFragment.SubscriptionDataInfo into an Android Parcel and rebuilds it,
 * using Parceler's IdentityCollection so an object already written is stored again only as an
 * integer index. writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection
 * and delegate to the static write and read. Those two delegate the wrapped SubscriptionData to
 * SubscriptionData$$Parcelable, passing the same collection along. read must consume values in
 * exactly the order write produced them: the identity index first, then the nested data.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.os.Parcel
import android.os.Parcelable
import com.dramelor.ziktalk2.data.`SubscriptionData$$Parcelable`
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds one SubscriptionDataInfo; getParcel returns that same instance unchanged.
 */
open class `SubscriptionsFragment$SubscriptionDataInfo$$Parcelable`(
    private val subscriptionDataInfo: SubscriptionsFragment.SubscriptionDataInfo
) : Parcelable, ParcelWrapper<SubscriptionsFragment.SubscriptionDataInfo> {

    override fun getParcel(): SubscriptionsFragment.SubscriptionDataInfo {
        return subscriptionDataInfo
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        write(subscriptionDataInfo, parcel, i, IdentityCollection())
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`SubscriptionsFragment$SubscriptionDataInfo$$Parcelable`?> = object : Parcelable.Creator<`SubscriptionsFragment$SubscriptionDataInfo$$Parcelable`?> {
            override fun createFromParcel(parcel: Parcel): `SubscriptionsFragment$SubscriptionDataInfo$$Parcelable`? {
                return `SubscriptionsFragment$SubscriptionDataInfo$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`SubscriptionsFragment$SubscriptionDataInfo$$Parcelable`?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): SubscriptionsFragment.SubscriptionDataInfo {
            // The first int is the writer's identity index, so an index seen before means this
            // object was already rebuilt earlier in the same parcel.
            val index = parcel.readInt()
            if (identityCollection.containsKey(index)) {
                // A reserved but unfilled index means the object is referenced from inside its own
                // nested data, and the constructor needs that data first, so the loop cannot be
                // resolved.
                if ( identityCollection.isReserved(index) ) throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return identityCollection.get(index) as SubscriptionsFragment.SubscriptionDataInfo
            }
            // Reserve a slot before reading nested data so instance loops can be detected
            val reservation = identityCollection.reserve()
            // The same collection is passed on, so SubscriptionData instances shared across the
            // parcel resolve to one object.
            val wrapper = SubscriptionsFragment.SubscriptionDataInfo(`SubscriptionData$$Parcelable`.read(parcel, identityCollection))
            identityCollection.put(reservation, wrapper)
            // Later back-references in the parcel carry the writer's index, so the object must be
            // findable under that key too.
            identityCollection.put(index, wrapper)
            return wrapper
        }

        @JvmStatic
        fun write(subscriptionDataInfo: SubscriptionsFragment.SubscriptionDataInfo, parcel: Parcel, i: Int, identityCollection: IdentityCollection) {
            // getKey returns -1 when this object has not been written to this collection yet.
            val index = identityCollection.getKey(subscriptionDataInfo)
            if ( index != -1 ) {
                parcel.writeInt(index)
            } else {
                // The index is written before the nested data, which matches read taking the int
                // first.
                parcel.writeInt(identityCollection.put(subscriptionDataInfo))
                `SubscriptionData$$Parcelable`.write(subscriptionDataInfo.mData, parcel, i, identityCollection)
            }
        }
    }
}
