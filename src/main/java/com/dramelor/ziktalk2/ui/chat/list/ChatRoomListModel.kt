/*
 * Keeps one listener supplied with the signed-in user's chat rooms from the local Realm store.
 * requestRooms opens a single Realm on first use and hooks a change listener that runs publish.
 * publish queries and converts the rooms, then hands them to the listener. requestRooms, publish
 * and close all share that one Realm. close releases it and drops the listener, so the next
 * requestRooms starts over.
 */
package com.dramelor.ziktalk2.ui.chat.list

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.ChatRoomInfo
import com.dramelor.ziktalk2.data.IdTicketUnixMillisPacket
import com.dramelor.ziktalk2.dbData.DBChatRoomInfo
import com.dramelor.ziktalk2.global.GlobalDB
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import io.realm.Realm
import io.realm.Sort

/**
 * The chat room list: the rooms stored in GlobalDB, newest first. The callback gets them again after
 * every write to the store (new rooms from the server, read marks, deleted rooms) until close().
 */
object ChatRoomListModel {
    /**
     * One listener at a time; a second setCallback replaces the first.
     */
    private var callback: ((List<ChatRoomInfo>) -> Unit)? = null
    /**
     * Opened by the first requestRooms and kept until close, so its change listener keeps firing
     * between calls.
     */
    private var realm: Realm? = null

    fun setCallback(callback: (List<ChatRoomInfo>) -> Unit) {
        this.callback = callback
    }

    /**
     * Shows the stored rooms (on the main looper's next turn, as the store's queries answer), then
     * asks the server for the rooms changed since the last update; NexusAddress.getChatList stores
     * them, which shows the list again.
     */
    fun requestRooms() {
        // Later calls reuse the open Realm, so the change listener is added once per open
        // instance.
        val realm = realm ?: Realm.getDefaultInstance().also {
            realm = it
            it.addChangeListener { r -> publish(r) }
        }
        // The isClosed check skips the publish if close ran before this block got its turn.
        Utils.runOnUiThread { if (!realm.isClosed) publish(realm) }
        NexusAddress.getChatList(IdTicketUnixMillisPacket(G.userId, G.ticket, GlobalDB.getChatRoomListLastUpdateTime(G.userId)),
            OnResultListener { }, null)
    }

    private fun publish(realm: Realm) {
        val query = realm.where(DBChatRoomInfo::class.java)
        query.equalTo("ownerId", G.userId)
        query.sort("lastUpdatedUnixTime", Sort.DESCENDING)
        // Each stored row is copied into a ChatRoomInfo through setData, which also receives the
        // Realm.
        val rooms = query.findAll().map { ChatRoomInfo().apply { setData(realm, it) } }
        callback?.invoke(rooms)
    }

    fun close() {
        // Clearing the field lets the next requestRooms open a fresh instance and register its
        // listener again.
        realm?.close()
        realm = null
        callback = null
    }
}
