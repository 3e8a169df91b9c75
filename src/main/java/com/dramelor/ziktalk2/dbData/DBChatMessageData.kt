package com.dramelor.ziktalk2.dbData

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.ChatMessageData
import io.realm.RealmObject

@Suppress("PropertyName")
open class DBChatMessageData: RealmObject() {

	var ownerId: String? = null
	var roomId: String? = null
	var messageId: Int = 0
	var userId: String? = null
	var type: Long = 0L
	var message: String = ""
	var unixTime: Long = 0

	fun updateFromChatMessage(data: ChatMessageData) {
		// ownerId comes from G.userId, not from data, so each row is tagged with the local
		// user.
		ownerId = G.userId
		roomId = data.roomId

		messageId = data.messageId
		userId = data.userId
		type = data.type
		message = data.message
		unixTime = data.unixTime
	}
}
