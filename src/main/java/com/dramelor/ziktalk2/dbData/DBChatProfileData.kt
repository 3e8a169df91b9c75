/*
 * Stores one chat profile per room in Realm. populate sets the owner from G.userId, the room from
 * its argument and the id from the data, then calls updateFromData. Calling updateFromData on its
 * own refreshes only the display fields and leaves owner, room and id unchanged.
 */
package com.dramelor.ziktalk2.dbData

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.ChatProfileData
import io.realm.RealmObject

@Suppress("PropertyName")
open class DBChatProfileData: RealmObject() {

	var ownerId: String? = null
	var roomId: String? = null
	var id: String? = null
	var name: String? = null
	var photoUrl: String? = null
	var typeCode: Int = 0
	var timeZoneOffset: Int = 0
	var inviting: Boolean = false

	fun populate(inRoomId: String, data: ChatProfileData) {
		ownerId = G.userId
		roomId = inRoomId

		id = data.id
		updateFromData(data)
	}

	fun updateFromData(data: ChatProfileData) {
		name = data.name
		photoUrl = data.profilePhotoUrl
		typeCode = data.t
		timeZoneOffset = data.tz
		inviting = data.inviting
	}
}
