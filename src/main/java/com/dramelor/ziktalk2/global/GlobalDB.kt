/*
 * Keeps the Realm copy of chat rooms, profiles and messages in step with server data, and answers
 * lookups on it. Most queries scope records to the current user by matching ownerId against
 * G.userId together with roomId. Public write methods open the default Realm, run one synchronous
 * transaction and close it. The helpers that take a realm expect the caller to already hold a
 * transaction. A room upsert updates an open room's profiles first and then the room, while a
 * closed room is removed along with its profiles and messages.
 */
package com.dramelor.ziktalk2.global

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.ChatMessageData
import com.dramelor.ziktalk2.data.ChatProfileData
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.dbData.DBChatMessageData
import com.dramelor.ziktalk2.dbData.DBChatProfileData
import com.dramelor.ziktalk2.dbData.DBChatRoomInfo
import com.dramelor.ziktalk2.dbData.DBChatRoomListLastUpdateTime
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

object GlobalDB {
    /**
     * Must run inside a write transaction, since createObject and deleteFromRealm both need one.
     * Each profile is matched by room and profile id and updated in place, or created and filled
     * by populate. A null profile id throws and aborts the surrounding transaction.
     */
    private fun upsertChatRoom(realm: Realm, roomInfo: ChatRoomInfo) {
        val roomId: String = roomInfo.roomId
        if (roomInfo.open) {
            //Update profiles
            for (profile in roomInfo.profiles) {
                val profileId: String = profile.id!!
                var chatProfile: DBChatProfileData? = queryChatProfile(realm, roomId, profileId)
                if (chatProfile != null) {
                    chatProfile.updateFromData(profile)
                } else {
                    chatProfile = realm.createObject(DBChatProfileData::class.java)
                    chatProfile.populate(roomId, profile)
                }
            }

            //Update room
            val chatRoom = findDBChatRoomInfo(realm, roomId)
            if (chatRoom != null) {
                chatRoom.updateFromRoomInfo(realm, roomInfo)
            } else {
                val dbChatRoom = realm.createObject(DBChatRoomInfo::class.java)
                dbChatRoom.updateFromChatRoomInfo(realm, roomInfo)
            }
        } else {
            // When open is false the room is removed locally; if no such room is stored, nothing
            // happens.
            removeChatRoom(realm, roomId)
        }
    }

    private fun removeChatRoom(realm: Realm, roomId: String) {
        val dbChatRoom = findDBChatRoomInfo(realm, roomId)
        if (dbChatRoom != null) {
            // Profiles and messages are removed only when the room record itself was found.
            dbChatRoom.deleteFromRealm()
            deleteProfiles(realm, roomId)
            deleteMessages(realm, roomId)
        }
    }

    private fun deleteMessages(realm: Realm, roomId: String) {
        val messages = realm.where(DBChatMessageData::class.java)
        messages.equalTo("ownerId", G.userId)
        messages.equalTo("roomId", roomId)
        messages.findAll().deleteAllFromRealm()
    }

    private fun deleteProfiles(realm: Realm, roomId: String) {
        val profiles = realm.where(DBChatProfileData::class.java)
        profiles.equalTo("ownerId", G.userId)
        profiles.equalTo("roomId", roomId)
        profiles.findAll().deleteAllFromRealm()
    }

    /**
     * A message is identified by owner, room and messageId together, and both insert methods use
     * this lookup to skip messages already stored.
     */
    fun findChatMessage(realm: Realm, roomId: String, no: Int): DBChatMessageData? {
        val realmQuery = realm.where(DBChatMessageData::class.java)
        realmQuery.equalTo("ownerId", G.userId)
        realmQuery.equalTo("roomId", roomId)
        realmQuery.equalTo("messageId", no)
        return realmQuery.findFirst()
    }

    fun findChatMessagesInRange(realm: Realm, roomId: String, minNo: Int, maxNo: Int, sortOrder: Sort): RealmResults<DBChatMessageData> {
        val realmQuery = realm.where(DBChatMessageData::class.java)
        realmQuery.equalTo("ownerId", G.userId)
        realmQuery.equalTo("roomId", roomId)
        // Realm's between is inclusive at both ends: minNo 10 and maxNo 20 yield messages 10
        // through 20 of this room, ordered by messageId in sortOrder.
        realmQuery.between("messageId", minNo, maxNo)
        realmQuery.sort("messageId", sortOrder)
        return realmQuery.findAll()
    }

    /////////////////////////////////////////////////////
    //  Exported functions
    /////////////////////////////////////////////////////
    fun queryChatProfile(realm: Realm, roomId: String, profileId: String): DBChatProfileData? {
        // Unlike the room and message lookups, this query does not filter on ownerId; it matches
        // by roomId and profile id only.
        val realmQuery = realm.where(DBChatProfileData::class.java)
        realmQuery.equalTo("roomId", roomId)
        realmQuery.equalTo("id", profileId)
        return realmQuery.findFirst()
    }

    @JvmStatic
    fun findChatProfile(realm: Realm, roomId: String, profileId: String): ChatProfileData? {
        val dbChatProfile = queryChatProfile(realm, roomId, profileId)
        if (dbChatProfile != null) {
            // Returns a new plain ChatProfileData filled by setData, or null when no stored
            // profile matches.
            val result = ChatProfileData()
            result.setData(dbChatProfile)
            return result
        }
        return null
    }

    fun findDBChatRoomInfo(realm: Realm, roomId: String): DBChatRoomInfo? {
        val query = realm.where(DBChatRoomInfo::class.java)
        query.equalTo("ownerId", G.userId)
        query.equalTo("roomId", roomId)
        return query.findFirst()
    }

    fun findChatRoomInfo(realm: Realm, roomId: String): ChatRoomInfo? {
        val dbChatRoomInfo = findDBChatRoomInfo(realm, roomId)
        if (dbChatRoomInfo != null) {
            // Same pattern as findChatProfile: returns a new ChatRoomInfo filled from the stored
            // room, or null.
            val result = ChatRoomInfo()
            result.setData(realm, dbChatRoomInfo)
            return result
        }
        return null
    }

    private fun setLastReadId(realm: Realm, roomId: String, lastReadId: Int) {
        val chatRoom = findDBChatRoomInfo(realm, roomId)
        // When the room is not stored, the call does nothing.
        chatRoom?.updateUnreadCount(lastReadId)
    }

    /**
     * The argument is matched against chatRoomId, and callers pass the user id. The result is 0
     * when no record exists.
     */
    fun getChatRoomListLastUpdateTime(chatRoomId: String): Long {
        return Realm.getDefaultInstance().use { realm ->
            val query = realm.where(DBChatRoomListLastUpdateTime::class.java)
            query.equalTo("chatRoomId", chatRoomId)
            val dbChatRoomListLastUpdateTime = query.findFirst()
            // The Long is read before use closes the instance, because a managed object can no
            // longer be read after close.
            dbChatRoomListLastUpdateTime?.lastUpdateTime ?: 0L
        }
    }

    fun updateLastReadMessageId(roomId: String, lastReadId: Int) {
        Realm.getDefaultInstance().use { bgRealm -> bgRealm.executeTransaction(Realm.Transaction { realm -> setLastReadId(realm, roomId, lastReadId) }) }
    }

    fun addChatMessage(data: ChatMessageData) {
        // Opens and closes its own Realm, and insertChatMessage runs the transaction on it.
        Realm.getDefaultInstance().use { bgRealm -> insertChatMessage(bgRealm, data) }
    }

    fun insertChatMessage(bgRealm: Realm, data: ChatMessageData) {
        bgRealm.executeTransaction(Realm.Transaction { realm ->
            val dbChatMessage = findChatMessage(realm, data.roomId!!, data.messageId)
            // Insert-only: a stored message with the same owner, room and messageId is left
            // unchanged, so a message delivered twice is not duplicated. A null roomId throws
            // inside the transaction and cancels it.
            if (dbChatMessage == null) {
                val dbChatMessageData = realm.createObject(DBChatMessageData::class.java)
                dbChatMessageData.updateFromChatMessage(data)
            }
        })
    }

    fun insertChatMessages(bgRealm: Realm, dataList: List<ChatMessageData>) {
        // All messages go into one transaction, so a failure on any element, such as a null
        // roomId, rolls back the whole batch.
        bgRealm.executeTransaction(Realm.Transaction { realm ->
            for (data in dataList) {
                val dbChatMessage = findChatMessage(realm, data.roomId!!, data.messageId)
                if (dbChatMessage == null) {
                    val dbChatMessageData = realm.createObject(DBChatMessageData::class.java)
                    dbChatMessageData.updateFromChatMessage(data)
                }
            }
        })
    }

    fun saveChatRoomListUpdateTime(updateTime: Long) {
        Realm.getDefaultInstance().use { bgRealm ->
            bgRealm.executeTransaction(Realm.Transaction { realm ->
                val dbChatRoomListLastUpdateTime = DBChatRoomListLastUpdateTime()
                dbChatRoomListLastUpdateTime.assignChatRoomId(G.userId)
                dbChatRoomListLastUpdateTime.assignUpdateTime(updateTime)
                // copyToRealmOrUpdate replaces an existing record with the same primary key
                // instead of adding a second one; the id is G.userId, matching what callers pass
                // to getChatRoomListLastUpdateTime.
                realm.copyToRealmOrUpdate(dbChatRoomListLastUpdateTime)
            })
        }
    }


    fun deleteChatRoomInfo(roomId: String) {
        Realm.getDefaultInstance().use { bgRealm ->
            bgRealm.executeTransaction(Realm.Transaction { realm ->
                val charRoomInfo = findDBChatRoomInfo(realm, roomId)
                if (charRoomInfo != null) {
                    // Deletes the room and its messages but, unlike removeChatRoom, leaves its
                    // profiles in place.
                    charRoomInfo.deleteFromRealm()
                    deleteMessages(realm, roomId)
                }
            })
        }
    }

    fun addOrUpdateChatRoom(chatRoom: ChatRoomInfo) {
        Realm.getDefaultInstance().use { bgRealm -> bgRealm.executeTransaction(Realm.Transaction { realm -> upsertChatRoom(realm, chatRoom) }) }
    }

    fun addOrUpdateChatRooms(chatRooms: List<ChatRoomInfo>) {
        // Every room in the list is upserted in a single transaction, so an exception on one room
        // rolls back the others too.
        Realm.getDefaultInstance().use { bgRealm -> bgRealm.executeTransaction(Realm.Transaction { realm -> upsertChatRooms(realm, chatRooms) }) }
    }

    private fun upsertChatRooms(realm: Realm, chatRooms: List<ChatRoomInfo>) {
        for (chatRoom in chatRooms) {
            upsertChatRoom(realm, chatRoom)
        }
    }
}
