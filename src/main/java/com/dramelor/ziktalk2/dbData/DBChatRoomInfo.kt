/*
 * Stores a chat room row in Realm. updateFromChatRoomInfo takes the owner from G.userId, then
 * updateFromRoomInfo overwrites the synced fields and relinks profiles, and only then is
 * unreadCount derived from the new lastMessageId. updateLastMessage on its own moves the
 * last-message fields forward only for newer messages from the same room.
 */
package com.dramelor.ziktalk2.dbData

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.global.GlobalDB
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject

@Suppress("PropertyName")
open class DBChatRoomInfo: RealmObject() {

	var ownerId: String? = null
	var roomId: String? = null
	var profiles: RealmList<DBChatProfileData> = RealmList()
	var top: Int = -1
	var flag: Long = 0
	var inviterId: String? = null
	var inviterName: String? = null
	var lastMessageId: Int = -1
	var lastMessageUserId: String? = null
	var lastMessageType: Int = 0
	var lastMessage: String? = null
	var lastUpdatedUnixTime: Long = 0
	var unreadCount: Int = -1

	fun updateUnreadCount(unreadCount: Int) {
		this.unreadCount = unreadCount
	}

	fun updateLastMessage(data: ChatMessageData) {
		val messageId = data.messageId
		// With lastMessageId 10, message 10 is ignored as a duplicate and message 11 is applied; a
		// message from another room is never applied.
		if (messageId > lastMessageId && data.roomId == roomId) {
			lastMessageId = messageId
			lastMessageUserId = data.userId
			lastMessageType = data.type.toInt()

			lastMessage = data.message
			lastUpdatedUnixTime = data.unixTime
		}
	}

	fun updateFromChatRoomInfo(realm: Realm, data: ChatRoomInfo) {
		ownerId = G.userId
		roomId = data.roomId

		updateFromRoomInfo(realm, data)

		// This relies on updateFromRoomInfo having already run: a lastMessageId of 42 with 5
		// unchecked messages gives 42 - 5 = 37.
		val count = lastMessageId - data.numUncheckedMessages
		this.updateUnreadCount(count)
	}

	fun updateFromRoomInfo(realm: Realm, data: ChatRoomInfo) {
		val roomId = data.roomId

		// Profiles not yet stored in Realm for this room are left out, and a null profile id
		// throws.
		profiles.clear()
		for (profile in data.profiles) {
			val dbProfile = GlobalDB.queryChatProfile(realm, roomId, profile.id!!)
			if (dbProfile != null) {
				profiles.add(dbProfile)
			}
		}
		top = data.top
		flag = data.flag
		val roomInviter = data.inviter
		// A null inviter leaves the earlier inviter fields unchanged.
		if (roomInviter != null) {
			inviterId = roomInviter.i
			inviterName = roomInviter.n
		}
		lastMessageId = data.lastMessageId
		lastMessageUserId = data.lastMessageUserId
		lastMessageType = data.lastMessageType
		lastMessage = data.lastMessage
		lastUpdatedUnixTime = data.lastUpdatedUnixTime
	}
}
