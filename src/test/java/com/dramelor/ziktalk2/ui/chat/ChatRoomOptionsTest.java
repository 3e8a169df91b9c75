/*
 * Exercises a room's options through the screens. The room's more button opens a DialogAutomated
 * menu; its switch snoozes the room, and its block-report entry leads to a confirmation that
 * stores a block on the StubServer. A long press on a Home chat-list row offers delete. After
 * confirmation, that marks the user as having left the room on the server, removes the room from
 * the local Realm store, and leaves the list empty. The shared list model is closed after each
 * test.
 */
package com.dramelor.ziktalk2.ui.chat;

import static com.dramelor.ziktalk2.TestUsers.text;
import static com.dramelor.ziktalk2.ui.chat.ChatFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.global.GlobalDB;
import com.dramelor.ziktalk2.ui.chat.list.ChatRoomListModel;
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomActivity;
import com.dramelor.ziktalk2.ui.dialog.DialogAutomated;

import io.realm.Realm;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's options: its menu in the room, and leaving it from the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomOptionsTest {
    @After
    public void closeTheList() {
        ChatRoomListModel.INSTANCE.close(); // as Home's onDestroy does
    }


    /**
     * Opens the options menu of the room on screen and returns the view of the first
     * DialogAutomated fragment it finds. The cast requires the current screen to be a
     * ChatRoomActivity. When no such dialog was added, the test fails with an AssertionError.
     */
    private static View menu(Screens s) {
        s.click(R.id.uiMore);
        for (Fragment fragment : ((ChatRoomActivity) s.current()).getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogAutomated) return fragment.requireView();
        throw new AssertionError("no options menu");
    }

    @Test
    public void snoozeTheRoomThenBlockTheOtherUser() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        Screens s = f.open(roomId);

        menu(s).findViewById(R.id.uiSwitchNotification).performClick();
        assertTrue(G.INSTANCE.getSnooze().isSnoozed(roomId));
        // Snoozing shows the uiSnooze indicator in the room itself, not only in the stored snooze
        // state.
        assertEquals(View.VISIBLE, s.current().findViewById(R.id.uiSnooze).getVisibility());

        // The menu is opened again, and its switch now offers to turn notifications back on.
        View menu = menu(s);
        assertEquals(s.current().getString(R.string.turn_on_notification), text(menu, R.id.uiSwitchNotification));
        menu.findViewById(R.id.uiBlockReport).performClick();
        s.settle().click(R.id.uiOk);
        // getOrDefault with an empty set means a user with no stored blocks fails the assertion
        // instead of throwing a NullPointerException.
        assertTrue(f.server.store.blocks.getOrDefault(f.me.id, Collections.emptySet()).contains(f.other.id));
    }

    @Test
    public void leavingARoomFromTheListRemovesItThere() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        f.otherSays(roomId, "bye?");
        Screens s = ChatFixture.chatTab();
        RecyclerView list = s.current().findViewById(R.id.uiListChatRoomList);

        row(list, "Otto").performLongClick();
        // The long press brings up the row's menu. Delete then opens a two-button dialog, whose
        // positive button confirms the leave.
        s.settle().click(R.id.uiDelete).click(R.id.dialog_two_button_hyob_button_positive);
        assertTrue(f.room(roomId).left.contains(f.me.id));
        try (Realm realm = Realm.getDefaultInstance()) {
            // The room must be gone from the local store, not just hidden: a fresh Realm instance,
            // closed by the try block, finds no ChatRoomInfo for it.
            assertEquals(null, GlobalDB.INSTANCE.findChatRoomInfo(realm, roomId));
        }
        assertTrue(ChatFixture.shown(list, "Otto").isEmpty());
        // With the only room removed, the list shows its empty container.
        assertEquals(View.VISIBLE, s.current().findViewById(R.id.uiContainerEmpty).getVisibility());
    }
}
