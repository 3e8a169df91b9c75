/*
 * Chat participant profile copied field by field from its database row. With @Parcel, Parceler can
 * build the parcelable wrapper used to pass it between Android components.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.dbData.DBChatProfileData
import org.parceler.Parcel

@Parcel
class ChatProfileData {

    @JvmField var id: String? = null
    @JvmField var name: String? = null
    @JvmField var profilePhotoUrl: String? = null
    @JvmField var t: Int = 0  // type code
    @JvmField var tz: Int = 0 // time zone offset
    @JvmField var inviting: Boolean = false

    fun setData(dbData: DBChatProfileData) {
        id = dbData.id
        name = dbData.name
        // The database field photoUrl maps to profilePhotoUrl here.
        profilePhotoUrl = dbData.photoUrl
        t = dbData.typeCode
        tz = dbData.timeZoneOffset
        inviting = dbData.inviting
    }
}
