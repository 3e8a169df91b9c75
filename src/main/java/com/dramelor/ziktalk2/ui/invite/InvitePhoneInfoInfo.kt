/*
 * Parcelable wrapper that carries one InvitePhoneInfoData as an InviteInfo, rebuilt by Parceler
 * through the annotated constructor.
 */
package com.dramelor.ziktalk2.ui.invite

import com.dramelor.ziktalk2.data.InvitePhoneInfoData
import org.parceler.Parcel
import org.parceler.ParcelConstructor

@Parcel(Parcel.Serialization.BEAN)
open class InvitePhoneInfoInfo @ParcelConstructor constructor(val mData: InvitePhoneInfoData) : InviteInfo()
