/*
 * Checks how ChatRoomListModel and GlobalDB keep chat-room state in the local Realm store across
 * list requests. The unread count follows from the stored last-read id and the room's last message
 * id, and each request stores a newer list update time. requestRoom installs a callback, asks the
 * model for rooms, and waits for the first room to carry a message id. The test then moves the
 * read mark, reads it back from a fresh Realm instance, and requests again after another message.
 */
package com.dramelor.ziktalk2.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.ChatRoomInfo;
import com.dramelor.ziktalk2.global.GlobalDB;
import com.dramelor.ziktalk2.ui.chat.list.ChatRoomListModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local chat store keeps each room's last-read mark and the list's last update. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {
    /**
     * Written by the list callback and polled by waitFor. It is reset before each request so a
     * list from an earlier request cannot satisfy the wait.
     */
    private List<? extends ChatRoomInfo> rooms = new ArrayList<>();

    @After
    public void close() {
        ChatRoomListModel.INSTANCE.close();
    }

    private ChatRoomInfo requestRoom() {
        rooms = new ArrayList<>();
        ChatRoomListModel.INSTANCE.setCallback(list -> { rooms = list; return null; });
        ChatRoomListModel.INSTANCE.requestRooms();
        // Waits for a positive lastMessageId, not only a non-empty list, so a room listed before
        // any message id is known is not returned.
        TestServer.waitFor(() -> !rooms.isEmpty() && rooms.get(0).lastMessageId > 0);
        return rooms.get(0);
    }

    @Test
    public void lastReadStaysStoredWhileTheServerBringsNewMessages() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        f.otherSays(roomId, "one");
        f.otherSays(roomId, "two");
        f.otherSays(roomId, "three");

        assertEquals(3, requestRoom().getUnreadCount());
        long listTime = GlobalDB.INSTANCE.getChatRoomListLastUpdateTime(f.me.id);
        assertTrue(listTime > 0);
        // With the last read id set to 2 out of 3 messages, the stored unread count is 3 - 2 = 1.
        GlobalDB.INSTANCE.updateLastReadMessageId(roomId, 2);
        ChatRoomListModel.INSTANCE.close();

        // a new store instance reads what the last one wrote
        try (Realm realm = Realm.getDefaultInstance()) {
            ChatRoomInfo stored = GlobalDB.INSTANCE.findChatRoomInfo(realm, roomId);
            assertEquals(2, stored.getLastReadMessageId());
            assertEquals(1, stored.getUnreadCount());
        }

        // the server sends only what changed since the stored time; the read mark stays local
        f.otherSays(roomId, "four");
        requestRoom();
        // The second request can deliver before message four is in, so the test waits again until
        // lastMessageId is 4.
        TestServer.waitFor(() -> rooms.get(0).lastMessageId == 4);
        ChatRoomInfo room = rooms.get(0);
        assertEquals("four", room.lastMessage);
        // Message four over a kept read mark of 2 gives 4 - 2 = 2 unread; the server's update did
        // not reset the mark.
        assertEquals(2, room.getUnreadCount());
        assertTrue(GlobalDB.INSTANCE.getChatRoomListLastUpdateTime(f.me.id) > listTime);
    }
}
