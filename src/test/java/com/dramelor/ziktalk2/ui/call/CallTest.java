/*
 * Tests the call screens end to end under Robolectric against the shared test server: each test
 * sets up accounts and limits in server.store, logs one account in, and then reaches a call either
 * from the tutor's profile (dial) or from the incoming-call screen. The other party's device is
 * played by `other`, a Session that connects with the call's token, publishes, and records every
 * signal it receives in otherSignals. Helpers must run in order: dial sets host, controller, call
 * and c, which answer and talk then use. Most waits go through until, which moves the main looper
 * forward with real time so that server replies and screen timers can arrive.
 */
package com.dramelor.ziktalk2.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.data.CallPushData;
import com.dramelor.ziktalk2.data.CallStartLessonSignalData;
import com.dramelor.ziktalk2.data.SessionPacket;
import com.dramelor.ziktalk2.data.StartCallPacket;
import com.dramelor.ziktalk2.ui.AppReviewActivity;
import com.dramelor.ziktalk2.ui.RateActivity;
import com.dramelor.ziktalk2.ui.chat.ChatFixture;
import com.dramelor.ziktalk2.ui.people.PeopleFixture;
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity;
import com.dramelor.ziktalk2.ui.shop.ShopActivity;
import com.dramelor.ziktalk2.ui.dialog.TwoButtonActivity;
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress;
import com.dramelor.ziktalk2.stub.server.CallApi;
import com.dramelor.ziktalk2.stub.server.Store;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A call from this user to a tutor, with the tutor's device played by the test's own OpenTok connection. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Shared with the server's own code, so the test reads and writes its store inside blocks
     * synchronized on that store.
     */
    StubServer server;
    /**
     * me starts with a balance of 100 and tutor with 0; endACallPaysTheTutorAndAsksForReviews
     * checks the charge against these numbers.
     */
    Store.Account me, tutor;
    /**
     * The profile screen built by openProfile; dial reads the intents it starts, and answer uses
     * it as the Context for the other device's Session and Publisher.
     */
    AppCompatActivity host;
    /**
     * Set by dial or by receiveACallAndAcceptIt; tearDown destroys it only if the test has not
     * already done so.
     */
    ActivityController<CallActivity> controller;
    CallActivity call;
    /**
     * The server's record of the call under test; dial and receiveACallAndAcceptIt take the last
     * value of store.calls, through reduce((a, b) -> b).
     */
    CallApi.Call c;
    Session other;
    /**
     * Each signal the other device receives, stored as "type:data", for example "audio:{...}" or
     * "le:Caller"; tests wait until a given entry appears.
     */
    final List<String> otherSignals = new ArrayList<>();

    /**
     * Every test starts with a caller who can pay, an online tutor, and a call limit of an hour,
     * which no test reaches unless it lowers the limit.
     */
    @Before
    public void setUp() {
        server = TestServer.get();
        synchronized (server.store) {
            me = TestUsers.user(server, "Caller", 100);
            tutor = TestUsers.user(server, "Tutor", 0);
            tutor.profile.addProperty("online", 1);
            tutor.profile.addProperty("type", 5);
            server.store.longestCall = 3600;
        }
        logIn(me);
        // Grants camera and microphone up front, so the call screen's permission checks pass
        // without a system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // ShadowMediaPlayer refuses data sources it has no MediaInfo for; this provider returns an
        // empty MediaInfo for any of them, so any sound the app plays can load.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // Tests that destroy the call screen themselves are skipped here, because destroying an
        // activity twice fails.
        if (controller != null && !call.isDestroyed()) controller.destroy();
    }

    void logIn(Store.Account a) {
        synchronized (server.store) {
            TestUsers.logIn(server, a);
        }
    }

    /**
     * The returned ticket lets a packet act as that account, which is how the test speaks for the
     * tutor's device.
     */
    String ticketOf(Store.Account a) {
        synchronized (server.store) {
            return server.store.issueTicket(a);
        }
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Thirty seconds of real time, after which the wait fails with "timed out".
        long end = System.currentTimeMillis() + 30_000;
        // The condition is checked first, so a condition that already holds returns without
        // running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass moves the looper clock 50 ms and sleeps 50 ms, keeping screen timers in
            // step with server threads that answer in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    List<String> messages() {
        List<String> l = new ArrayList<>();
        LinearLayout column = call.binding.systemMessageView.layout;
        // The rows of the system message column, top to bottom; each child must be a
        // CallSystemMessageItemView, or the cast fails.
        for (int i = 0; i < column.getChildCount(); i++) l.add(((CallSystemMessageItemView) column.getChildAt(i)).getMDataMessage());
        return l;
    }

    /** The tutor's profile, opened and loaded. */
    void openProfile() {
        // Built directly for the tutor's id; the wait for the "Tutor" text holds until the profile
        // has loaded from the server.
        host = Robolectric.buildActivity(PersonProfileActivity.class,
                PersonProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), tutor.id)).setup().get();
        until(() -> TestUsers.withText(host.getWindow().getDecorView(), "Tutor") != null);
    }

    /** Calls the tutor from the profile: notice, audio or video, then the call screen. */
    void dial(boolean audio) {
        openProfile();
        // The call button opens a notice dialog; its OK then opens a choice where btnYes picks a
        // voice call and btnNo a video call.
        click(host.findViewById(R.id.uiHolderCall));
        ShadowDialog.getLatestDialog().findViewById(R.id.uiOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(audio ? R.id.btnYes : R.id.btnNo).performClick();
        Intent[] callScreen = new Intent[1];
        until(() -> {
            // Drains every intent the profile started and keeps the last one carrying
            // "callArguments"; the others are dropped.
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) if (i.hasExtra("callArguments")) callScreen[0] = i;
            return callScreen[0] != null;
        });
        // The call screen is built by hand from that intent, since nothing starts it on its own
        // under Robolectric.
        controller = Robolectric.buildActivity(CallActivity.class, callScreen[0]).setup();
        call = controller.get();
        synchronized (server.store) {
            c = server.store.calls.values().stream().reduce((a, b) -> b).get();
        }
    }

    /** The tutor's device: push received, accepted, connected, publishing; the conversation starts. */
    void answer() {
        // A packet with the tutor's ticket and the call's id, used for each session step the
        // tutor's device takes: check, update, then close after publishing.
        SessionPacket packet = new SessionPacket(ticketOf(tutor), c.id);
        NexusAddress.checkSession(packet, null, null);
        NexusAddress.updateSession(packet, null, null);
        // The session id and token come from the server's call record and its push, so the two
        // sides join the same session.
        other = new Session.Builder(host, "1", c.tokSessionId).build();
        other.setSignalListener((s, type, data, connection) -> otherSignals.add(type + ":" + data));
        other.connect(c.push.get("token").getAsString());
        other.publish(new Publisher.Builder(host).build());
        NexusAddress.closeSession(packet, null, null);
    }

    void talk() {
        answer();
        // One child in rightFrame means the other side's stream is shown, and the elapsed-time
        // view appears once the conversation is counted.
        until(() -> call.binding.rightFrame.getChildCount() == 1 && call.binding.increaseTimeView.getVisibility() == View.VISIBLE);
    }

    void click(View v) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here; the idle then runs the work the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callAUserByVideo() {
        dial(false);
        assertEquals("Tutor", call.binding.nameText.getText().toString());
        assertEquals("Video call", call.binding.captionText.getText().toString());
        assertFalse(c.audio);
        talk();
        assertTrue(messages().contains("Tutor accepted the call."));
        assertTrue(messages().contains("The conversation has started."));
        assertEquals(View.VISIBLE, call.binding.rightFrame.getVisibility());
        assertEquals(View.VISIBLE, call.binding.overlayLayout.getVisibility());
    }

    /** The device's audio service, counting the requests for a headset's audio link. */
    @Implements(AudioManager.class)
    public static class ScoAudioManager extends ShadowAudioManager {
        /**
         * Static, so it outlives one test; the test that uses it resets it first.
         */
        static int scoStarts;

        /**
         * Counts each request and does nothing else, so the audio service's own state is left to
         * the app.
         */
        @Implementation
        protected void startBluetoothSco() {
            scoStarts++;
        }
    }

    // with a Bluetooth headset connected, the headset's audio link starts once the other side connects
    @Test
    @Config(shadows = ScoAudioManager.class)
    public void aBluetoothHeadsetTakesTheCallsSound() {
        ScoAudioManager.scoStarts = 0;
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The audio service reports a headset link as possible, and the adapter reports a
        // connected headset.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        dial(false);
        talk();
        // Exactly one start across the whole call: the app must not ask again on later events.
        assertEquals(1, ScoAudioManager.scoStarts);
        assertTrue(audio.isBluetoothScoOn());
    }

    @Test
    public void controlTheLiveCall() {
        synchronized (server.store) {
            tutor.profile.addProperty("type", 0); // a tutor's voice call cannot become a video call
        }
        dial(true);
        talk();
        // mute the microphone: the tutor's side sees the stream lose its audio
        click(call.binding.menuView.findViewById(R.id.uiAudioCallOption));
        assertEquals(View.VISIBLE, call.binding.menuAudioView.getVisibility());
        click(call.binding.menuAudioView.findViewById(R.id.uiAudioOnOff));
        // The microphone change reaches the tutor as an "audio" signal whose JSON names the caller
        // and a false state.
        until(() -> otherSignals.contains("audio:{\"name\":\"Caller\",\"state\":false}"));
        assertTrue(messages().contains("Caller turned the microphone off."));
        // speaker, then the earpiece again
        click(call.binding.menuView.findViewById(R.id.uiAudioCallOption));
        click(call.binding.menuAudioView.findViewById(R.id.uiDeviceSpeaker));
        assertTrue(call.getSystemService(android.media.AudioManager.class).isSpeakerphoneOn());
        assertTrue(messages().contains("Sound switched to the speaker."));
        // ask to switch this voice call to video; the tutor accepts
        click(call.binding.menuView.findViewById(R.id.uiVideoCallOption));
        click(call.binding.menuVideoView.findViewById(R.id.uiVideoOnOff));
        // The confirmation dialog's positive button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive).performClick();
        // The request signal carries the tutor's id as its data.
        until(() -> otherSignals.contains("req_video:" + tutor.id));
        assertTrue(messages().contains("Waiting for Tutor to accept video…"));
        // The tutor accepts by sending the REQ_VIDEO_ACCEPT signal with no data.
        other.sendSignal(CallSignalType.REQ_VIDEO_ACCEPT.getValue(), null, null);
        until(() -> call.binding.leftFrame.getVisibility() == View.VISIBLE && call.binding.rightFrame.getVisibility() == View.VISIBLE);
        // the tutor's camera turns around
        click(call.binding.menuView.findViewById(R.id.uiVideoCallOption));
        click(call.binding.menuVideoView.findViewById(R.id.uiSwitchCamera));
        until(() -> messages().contains("Switched to the rear camera."));
    }

    @Test
    public void theCallEndsWhenItsTimeIsUp() {
        synchronized (server.store) {
            // Three seconds, so the limit ends the call soon after it is answered.
            server.store.longestCall = 3;
        }
        dial(true);
        answer();
        // The screen finishing is not enough: the wait also needs the server to record the call as
        // ended.
        until(() -> call.isFinishing() && c.ended());
        assertTrue(messages().contains("1 sec left"));
        assertEquals(6, c.dropReason); // DropReason.TimeOver
        // flags is a bit set; this bit records that the caller's side dropped the call.
        assertTrue((c.flags & CallApi.CALLER_DROPPED) != 0);
    }

    @Test
    public void theTutorDeclines() {
        dial(true);
        // Sent as the tutor's device, with the tutor's ticket and the call's id.
        NexusAddress.denyCall(new com.dramelor.ziktalk2.data.DenyCallPacket(tutor.id, ticketOf(tutor), c.id, false), null, null);
        until(() -> call.isFinishing());
        // The call screen shows the refusal by starting a TwoButtonActivity, built here from the
        // intent it started.
        TwoButtonActivity dialog = Robolectric.buildActivity(TwoButtonActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
        assertEquals("Tutor declined the call.", ((TextView) dialog.findViewById(R.id.activity_two_button_message)).getText().toString());
        // Declining leaves the tutor online in the store.
        synchronized (server.store) {
            assertEquals(1, tutor.profile.get("online").getAsInt());
        }
    }

    @Test
    public void aUserGoneOfflineCannotBeCalled() {
        openProfile();
        synchronized (server.store) {
            // The profile loaded while the tutor was online; the store changes only after that, so
            // the call attempt itself meets the offline state.
            tutor.profile.addProperty("online", 0);
        }
        click(host.findViewById(R.id.uiHolderCall));
        ShadowDialog.getLatestDialog().findViewById(R.id.uiOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Tutor is not available now.", ShadowToast.getTextOfLatestToast());
        // No screen may start for a call that is refused.
        assertEquals(null, shadowOf(host).peekNextStartedActivity());
        // The app also records the tutor as offline, byte 0, in its online-status cache.
        until(() -> Byte.valueOf((byte) 0).equals(G.INSTANCE.getCacheManager().getOnlineStatusCache().get(tutor.id)));
    }

    @Test
    public void aBalanceUnderOneMinuteOffersTheShop() {
        synchronized (server.store) {
            // Half of CallApi.RATE, so the balance cannot cover that charge and the app offers the
            // shop instead of calling.
            me.setBalance(CallApi.RATE / 2.0);
        }
        openProfile();
        click(host.findViewById(R.id.uiHolderCall));
        ShadowDialog.getLatestDialog().findViewById(R.id.uiOk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The wait ends once the two-button offer dialog is the latest dialog.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("You do not have enough gems for a call. Buy more?",
                ((TextView) offer.findViewById(R.id.dialog_two_button_hyob_button_message)).getText().toString());
        click(offer.findViewById(R.id.dialog_two_button_hyob_button_positive));
        assertEquals(ShopActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportAndBlockDuringTheCall() {
        dial(true);
        talk();
        click(call.binding.menuView.findViewById(R.id.uiReport));
        Dialog report = ShadowDialog.getLatestDialog();
        // The sexual-content reason is expected to reach the server as reason code 2, checked
        // below.
        report.findViewById(R.id.uiRadioReportReasonSexual).performClick();
        report.findViewById(R.id.uiOk).performClick();
        // Sending the report must also add the tutor to the caller's blocks.
        until(() -> !server.store.reports.isEmpty() && server.store.blocks.containsKey(me.id));
        synchronized (server.store) {
            JsonObject sent = server.store.reports.get(server.store.reports.size() - 1);
            assertEquals(c.id, sent.get("callSessionId").getAsString());
            assertEquals(2, sent.get("reason").getAsInt());
            assertTrue(server.store.blocks.get(me.id).contains(tutor.id));
        }
    }

    @Test
    public void chatDuringTheCall() throws Exception {
        dial(true);
        talk();
        click(call.binding.bottomButtonsView.findViewById(R.id.uiChatRoom));
        until(() -> call.binding.chatView.getVisibility() == View.VISIBLE);
        assertNotNull(call.binding.chatView.getMChatRoomFragment());
        // my line reaches the tutor's call screen
        ((EditText) call.findViewById(R.id.uiInput)).setText("Hi Tutor");
        click(call.findViewById(R.id.uiSendTouch));
        until(() -> otherSignals.stream().anyMatch(x -> x.startsWith("chat:") && x.contains("\"message\":\"Hi Tutor\"")));
        // Takes the room id from the JSON of the first chat signal, so the tutor's reply goes to
        // the same room.
        String roomId = otherSignals.stream().filter(x -> x.startsWith("chat:")).findFirst().get().replaceAll(".*\"roomId\":\"([^\"]+)\".*", "$1");
        // the tutor's message shows over the call and in the open chat
        PeopleFixture.call(server, tutor, "chat_send", "roomId", roomId, "type", 0, "message", "Hello there");
        // The same message sent as a signal shows over the call.
        other.sendSignal(CallSignalType.CHAT.getValue(), "{\"message\":\"Hello there\",\"type\":0}", null);
        until(() -> call.binding.recentTalkView.getMessageVisibility() == View.VISIBLE);
        assertEquals("Hello there", ((TextView) call.binding.recentTalkView.findViewById(R.id.uiOtherRecentMessageText_Call)).getText().toString());
        RecyclerView chat = call.findViewById(R.id.uiListChatRoom);
        until(() -> !ChatFixture.shown(chat, "Hello there").isEmpty());
        // Back closes the chat panel and leaves the call screen open.
        call.onBackPressed();
        assertEquals(View.GONE, call.binding.chatView.getVisibility());
    }
    @Test
    public void receiveACallAndAcceptIt() {
        // This device is now the tutor's, and the caller is played through direct packets.
        logIn(tutor);
        // the caller's device starts the call; the server's push reaches the incoming-call screen
        String[] token = new String[1];
        // Sent as the caller with the caller's ticket; true requests the voice call that the
        // incoming screen labels "Voice call" below, and the reply's token is kept for the
        // caller's session.
        NexusAddress.startCall(new StartCallPacket(me.id, ticketOf(me), tutor.id, true, null, null), r -> token[0] = r.getToken(), null);
        until(() -> token[0] != null);
        synchronized (server.store) {
            c = server.store.calls.values().stream().reduce((a, b) -> b).get();
        }
        // The push the server would deliver, parsed into the data the incoming screen takes.
        CallPushData push = G.INSTANCE.getGson().fromJson(c.push, CallPushData.class);
        ActivityController<CallIncomingActivity> incoming = Robolectric.buildActivity(CallIncomingActivity.class,
                CallIncomingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), push)).setup();
        assertEquals("Caller", ((TextView) incoming.get().findViewById(R.id.uiCallerName)).getText().toString());
        assertEquals("Voice call", ((TextView) incoming.get().findViewById(R.id.uiCallType)).getText().toString());
        // Accept only once the server marks the call as waiting.
        until(() -> (c.flags & CallApi.WAITING) != 0);
        click(incoming.get().findViewById(R.id.uiAccept));
        // Accepting must set the ACCEPTED flag and start the call screen, whose intent is then
        // taken from the application.
        until(() -> (c.flags & CallApi.ACCEPTED) != 0 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(incoming.get().isFinishing());
        incoming.destroy();
        controller = Robolectric.buildActivity(CallActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        call = controller.get();
        // the caller's device joins and publishes
        other = new Session.Builder(call, "1", c.tokSessionId).build();
        other.connect(token[0]);
        other.publish(new Publisher.Builder(call).build());
        until(() -> call.binding.rightFrame.getChildCount() == 1);
        assertTrue(messages().contains("Caller is connected."));
        // The caption disappears once the caller is connected.
        assertEquals(View.GONE, call.binding.captionText.getVisibility());
    }

    @Test
    public void denyAnIncomingCall() {
        logIn(tutor);
        String[] session = new String[1];
        // The session id from the reply finds this exact call, rather than the last one in the
        // store.
        NexusAddress.startCall(new StartCallPacket(me.id, ticketOf(me), tutor.id, false, null, null), r -> session[0] = r.getSessionId(), null);
        until(() -> session[0] != null);
        synchronized (server.store) {
            c = server.store.calls.get(session[0]);
        }
        ActivityController<CallIncomingActivity> incoming = Robolectric.buildActivity(CallIncomingActivity.class,
                CallIncomingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), G.INSTANCE.getGson().fromJson(c.push, CallPushData.class))).setup();
        click(incoming.get().findViewById(R.id.uiDeny));
        assertTrue(incoming.get().isFinishing());
        // Denying must both mark the call as denied and end it.
        until(() -> (c.flags & CallApi.DENIED) != 0 && c.ended());
        incoming.destroy();
    }

    @Test
    public void aLessonDuringTheCall() {
        dial(true);
        talk();
        // pick a lesson: the tutor's side is told to open it too
        click(call.binding.bottomButtonsView.findViewById(R.id.uiLesson));
        RecyclerView lessons = call.binding.lessonSelectionView.findViewById(R.id.view_lesson_list_list);
        // The list fills from the server, so the wait holds until at least one row is shown.
        until(() -> lessons.getChildCount() > 0);
        click(lessons.getChildAt(0).findViewById(R.id.view_lesson_item_button_background));
        until(() -> call.binding.lessonView.getVisibility() == View.VISIBLE);
        String entry = call.binding.lessonView.getUrl();
        until(() -> otherSignals.stream().anyMatch(x -> x.startsWith("ls:")));
        String signal = otherSignals.stream().filter(x -> x.startsWith("ls:")).findFirst().get().substring(3);
        // The lesson the caller opened is the one the "ls" signal tells the tutor about.
        assertEquals(entry, G.INSTANCE.getGson().fromJson(signal, CallStartLessonSignalData.class).getLessonEntryUrl());
        assertEquals(View.GONE, call.binding.bottomLayout.getVisibility());
        assertEquals("Lesson settings", ((TextView) call.binding.bottomButtonsView.findViewById(R.id.uiLesson)).getText().toString());
        // the tutor turns the page
        other.sendSignal(CallSignalType.LESSON_PAGE_CHANGE.getValue(), entry + "#2", null);
        until(() -> call.binding.lessonView.getUrl().equals(entry + "#2"));
        // a page opened here goes to the tutor, and to the session once the server has it
        WebView web = call.binding.lessonView.findViewById(R.id.uiLessonContentsView);
        // Drives the WebView's client as if a page had started loading, since Robolectric's
        // WebView loads nothing itself.
        shadowOf(web).getWebViewClient().onPageStarted(web, entry + "#3", null);
        // The page goes to the tutor as an "lpc" signal with the URL, and a second "lpc" signal
        // with null data follows.
        until(() -> otherSignals.contains("lpc:" + entry + "#3") && otherSignals.contains("lpc:null"));
        // quit the lesson
        click(call.binding.bottomButtonsView.findViewById(R.id.uiLesson));
        click(call.binding.lessonButtonsView.findViewById(R.id.uiQuitLesson));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive).performClick();
        until(() -> otherSignals.contains("le:Caller"));
        assertEquals(View.GONE, call.binding.lessonView.getVisibility());
        assertEquals(View.VISIBLE, call.binding.bottomLayout.getVisibility());
    }

    @Test
    public void endACallPaysTheTutorAndAsksForReviews() throws Exception {
        dial(true);
        talk();
        // At least one second must be counted before the start time is moved back.
        until(() -> call.binding.increaseTimeView.getSecond().getValue() >= 1);
        // the conversation began over three minutes ago
        Field vm = CallActivity.class.getDeclaredField("vm");
        vm.setAccessible(true);
        ((CallViewModel) vm.get(call)).getData().setStartTime(new Date(System.currentTimeMillis() - 200_000));
        click(call.binding.menuView.findViewById(R.id.uiEndCall));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive).performClick();
        until(() -> call.isFinishing() && c.charged > 0 && c.ended());
        synchronized (server.store) {
            // One RATE moves from caller to tutor: 100 becomes 100 - RATE, and the tutor's 0
            // becomes RATE.
            assertEquals(100 - CallApi.RATE, me.balance(), 0);
            assertEquals(CallApi.RATE, tutor.balance(), 0);
        }
        controller.destroy(); // the call screen closes: one rating screen, not two
        Intent rateScreen = shadowOf(call).getNextStartedActivity();
        // Exactly one intent was started by the call screen: the rating screen.
        assertNull(shadowOf(call).getNextStartedActivity());
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, rateScreen).setup().get();
        assertEquals("Please rate Tutor", ((TextView) rate.findViewById(R.id.uiTitle)).getText().toString());
        click(rate.findViewById(R.id.uiOk));
        // OK with no rating chosen only shows this toast and sends nothing.
        assertEquals("Please select a rating.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.uiRatingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.uiReviewMessage)).setText("Patient and clear");
        click(rate.findViewById(R.id.uiOk));
        until(() -> tutor.profile.get("numReviews").getAsInt() == 1);
        assertEquals(4.0, tutor.profile.get("rating").getAsDouble(), 0);
        // After the review is stored, the rating screen starts the app review screen.
        AppReviewActivity review = Robolectric.buildActivity(AppReviewActivity.class, shadowOf(rate).getNextStartedActivity()).setup().get();
        click(review.findViewById(R.id.uiNeverAskAgain));
        assertTrue(review.isFinishing());
        assertTrue(G.INSTANCE.getAppReviewData().getNeverAskAgain());
    }

    @Test
    public void returnToTheOngoingCall() {
        dial(true);
        talk();
        // Pausing the call screen makes the app add a floating view through the WindowManager.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The views the app added through the WindowManager; the last one is taken as the overlay.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View overlay = overlays.get(overlays.size() - 1).findViewById(R.id.uiRoot);
        assertNotNull(overlay);
        // A down and an up at the same point, 10 ms apart, make a tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), back.getComponent().getClassName());
        // The intent back to the call screen carries arguments that contain the call's id.
        assertTrue(back.getStringExtra("callArguments").contains(c.id));
        // Returning to the call removes the overlay from the window manager.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(overlay));
    }
}
