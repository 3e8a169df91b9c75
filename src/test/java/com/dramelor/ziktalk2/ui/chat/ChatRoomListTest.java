/*
 * Drives Home's chat tab under Robolectric. A ChatFixture room gets two messages from the other
 * user, and the test reads that room's row and the badge on the tab button. It then taps the row
 * to open the room, goes back, and checks that both counts are hidden. After each test, the shared
 * ChatRoomListModel.INSTANCE is closed so no list state carries into the next test.
 */
package com.dramelor.ziktalk2.ui.chat;

import static com.dramelor.ziktalk2.TestUsers.text;
import static com.dramelor.ziktalk2.ui.chat.ChatFixture.row;
import static com.dramelor.ziktalk2.ui.chat.ChatFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.ui.chat.list.ChatRoomListModel;
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomActivity;
import com.dramelor.ziktalk2.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat rooms on Home's chat tab, with their unread counts. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomListTest {
    /**
     * Runs after each test even when the test fails, so the singleton list model does not outlive
     * its test.
     */
    @After
    public void closeTheList() {
        ChatRoomListModel.INSTANCE.close(); // as Home's onDestroy does
    }


    @Test
    public void theChatTabCountsUnreadMessagesUntilTheRoomIsRead() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        f.otherSays(roomId, "one");
        f.otherSays(roomId, "two");

        Screens s = ChatFixture.chatTab();
        HomeActivity home = (HomeActivity) s.current();
        RecyclerView list = home.findViewById(R.id.uiListChatRoomList);
        View room = row(list, "Otto");
        assertEquals("two", text(room, R.id.uiLastMessage));
        // Two messages from the other user are unread, so the row's count reads 2. With this
        // single room, the tab's alarm badge shows the same number.
        assertEquals("2", text(room, R.id.uiUnreadCount));
        assertEquals("2", text(home.findViewById(R.id.view_tabbar_button_chat), R.id.alarmView));

        room.performClick();
        s.settle();
        assertFalse(shown((ChatRoomActivity) s.current(), "two").isEmpty());
        s.back();
        assertTrue(s.current() instanceof HomeActivity);
        // Reading the room is what clears the counts: back on Home, the row's count and the tab's
        // badge are both GONE rather than showing zero.
        assertEquals(View.GONE, row(list, "Otto").findViewById(R.id.uiUnreadCount).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_tabbar_button_chat).findViewById(R.id.alarmView).getVisibility());
    }
}
