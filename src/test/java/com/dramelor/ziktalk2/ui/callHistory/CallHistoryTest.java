/*
 * Tests of the recent-calls screen, each driving one real call through the server's call API and
 * then working its record's dialog. setUp makes two accounts under the store's lock, logs one in
 * and empties the shared call history manager. pastCall creates the ended call, moves its start
 * time back and waits until that single record has reached the app. openRecord goes through More
 * to the history list and taps the row, so that row's dialog becomes the latest one. The tests
 * then delete the record, or check that a long call's review opens prefilled.
 */
package com.dramelor.ziktalk2.ui.callHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.data.DropCallPacket;
import com.dramelor.ziktalk2.data.SessionPacket;
import com.dramelor.ziktalk2.data.StartCallPacket;
import com.dramelor.ziktalk2.data.WriteReviewPacket;
import com.dramelor.ziktalk2.nexus.Nexus;
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress;
import com.dramelor.ziktalk2.stub.server.CallApi;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.RateActivity;
import com.dramelor.ziktalk2.ui.home.more.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Recent calls: the list the server's records fill, and what a record's dialog does. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
    StubServer server;
    Store.Account me, tutor;
    /**
     * The server's call built by the last pastCall; the tests later read its id and deletedBy.
     */
    CallApi.Call c;

    @Before
    public void setUp() {
        server = TestServer.get();
        // Every change to the store holds its monitor, the same lock that ticketOf and pastCall
        // take.
        synchronized (server.store) {
            me = TestUsers.user(server, "Caller", 100);
            tutor = TestUsers.user(server, "Tutor", 0);
            tutor.profile.addProperty("online", 1);
            tutor.profile.addProperty("type", 5);
            TestUsers.logIn(server, me);
        }
        // Without this, pastCall's wait for exactly one record could pass or hang on records left
        // by earlier tests.
        G.INSTANCE.getCallHistoryManager().clearRecords(); // G outlives a test: the records of earlier ones
    }

    String ticketOf(Store.Account a) {
        synchronized (server.store) {
            return server.store.issueTicket(a);
        }
    }

    /** A call to the tutor that both devices took part in, then ended; seconds long as the server counts. */
    void pastCall(int seconds) {
        String[] id = new String[1];
        // The reply arrives on a callback, so it writes the session id into a one-element array
        // and waitFor polls until it is set.
        NexusAddress.startCall(new StartCallPacket(G.getUserId(), G.INSTANCE.getTicket(), tutor.id, true, null, null), r -> id[0] = r.getSessionId(), null);
        TestServer.waitFor(() -> id[0] != null);
        synchronized (server.store) {
            c = server.store.calls.get(id[0]);
        }
        // Each side needs its own packet: the app's ticket for this user, a fresh ticket for the
        // tutor.
        SessionPacket mine = new SessionPacket(G.INSTANCE.getTicket(), c.id), theirs = new SessionPacket(ticketOf(tutor), c.id);
        NexusAddress.updateSession(theirs, null, null);
        NexusAddress.closeSession(mine, null, null);
        NexusAddress.closeSession(theirs, null, null);
        TestServer.waitFor(() -> (c.flags & CallApi.STARTED) != 0);
        // Moving the start back makes the ended call that many seconds long, so 30 gives a start
        // 30000 ms earlier.
        c.startMillis -= seconds * 1000L;
        NexusAddress.dropCall(new DropCallPacket(G.getUserId(), G.INSTANCE.getTicket(), c.id, 8), null, null);
        TestServer.waitFor(c::ended);
        // The records are fetched asynchronously; the cleared manager should then hold just this
        // call.
        Nexus.INSTANCE.getCallRecordsWithHandler();
        TestServer.waitFor(() -> G.INSTANCE.getCallHistoryManager().getRecords().size() == 1);
    }

    /** The record's row in Recent calls (More, "Recent"), opened. */
    CallHistoryActivity openRecord() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView rows = more.findViewById(R.id.activity_home_more_list);
        View recent = TestUsers.withText(rows, more.getString(R.string.recent));
        int position = rows.getPositionForView(recent);
        rows.performItemClick(recent, position, rows.getItemIdAtPosition(position));
        CallHistoryActivity activity = Robolectric.buildActivity(CallHistoryActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.uiListCallHistory);
        // Child 0 is the date header, which reads Today because the call was just made; child 1 is
        // the record itself.
        assertEquals("Today", ((TextView) list.getChildAt(0).findViewById(R.id.uiDate)).getText().toString());
        View row = list.getChildAt(1);
        assertEquals("Tutor", ((TextView) row.findViewById(R.id.uiName)).getText().toString());
        row.findViewById(R.id.uiRoot).performClick();
        return activity;
    }

    @Test
    public void deleteACallFromRecentCalls() {
        pastCall(30);
        CallHistoryActivity activity = openRecord();
        Button review = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call_history_button_write_review);
        assertFalse(review.isClickable()); // a short call gets no review
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call_history_button_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive).performClick();
        // The delete request reaches the server asynchronously.
        TestServer.waitFor(() -> !c.deletedBy.isEmpty());
        assertTrue(c.deletedBy.contains(me.id));
        RecyclerView list = activity.findViewById(R.id.uiListCallHistory);
        // The loop is capped at 30 steps of 100 ms, about three seconds of main-looper time.
        for (int frame = 0; frame < 30 && list.getChildCount() > 0; frame++) // the rows animate out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aLongCallsReviewOpensWithTheEarlierOne() {
        pastCall(200);
        // A 3.0 rating with the text Good, sent for this call before the history opens; numReviews
        // reaching 1 shows the server stored it.
        NexusAddress.writeReview(new WriteReviewPacket(G.getUserId(), G.INSTANCE.getTicket(), 3.0, "", "Good", tutor.id, c.id), null, null);
        TestServer.waitFor(() -> tutor.profile.get("numReviews").getAsInt() == 1);
        CallHistoryActivity activity = openRecord();
        Button review = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call_history_button_write_review);
        // At 200 seconds the call is long enough for the button to be clickable, unlike the
        // 30-second call above.
        assertTrue(review.isClickable());
        review.performClick();
        // The rate screen is started asynchronously, so this polls before taking the intent.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Good", ((EditText) rate.findViewById(R.id.uiReviewMessage)).getText().toString());
    }
}
