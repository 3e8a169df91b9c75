/*
 * Checks GlobalDB's per-user record of the chat-room list's last update. A save uses the id of
 * whoever G holds as logged in, so the test switches users with logInAs between saves and reads
 * both records back by id.
 */
package com.dramelor.ziktalk2.global;

import static org.junit.Assert.assertEquals;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.data.UserProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Realm-backed record of when the chat-room list was last brought up to date, per user. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListUpdateTimeTest {

    private static void logInAs(String id) {
        // The application is attached to G before a profile is set, as TestServer.get also does.
        G.attachContext(RuntimeEnvironment.getApplication());
        UserProfileData profile = new UserProfileData();
        profile.id = id;
        G.INSTANCE.setUserProfile(profile);
    }

    @Test
    public void aLaterSaveReplacesTheUsersRecordAndLeavesOthersAlone() {
        // A user with no saved record reads as 0.
        assertEquals(0L, GlobalDB.INSTANCE.getChatRoomListLastUpdateTime("u1"));
        logInAs("u1");
        GlobalDB.INSTANCE.saveChatRoomListUpdateTime(1000L);
        // The second save for u1 replaces the first, so 2000 is read back, not 1000.
        GlobalDB.INSTANCE.saveChatRoomListUpdateTime(2000L);
        logInAs("u2");
        // A save under u2 makes a separate record and leaves u1's untouched.
        GlobalDB.INSTANCE.saveChatRoomListUpdateTime(500L);
        assertEquals(2000L, GlobalDB.INSTANCE.getChatRoomListLastUpdateTime("u1"));
        assertEquals(500L, GlobalDB.INSTANCE.getChatRoomListLastUpdateTime("u2"));
    }
}
