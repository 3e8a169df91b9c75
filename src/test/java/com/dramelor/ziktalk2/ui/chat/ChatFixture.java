/*
 * Test helpers for the chat screens, for the app's logged-in user and a second account that talks
 * straight to the server over HTTP. The fields create both accounts and a ticket for the second
 * one, and the constructor logs the first one in. That second user starts rooms and sends messages
 * through otherPost, and room and media read back what the server stored. The static helpers lay a
 * RecyclerView out at a fixed size, find the visible text views that show a given text, and climb
 * up to their row.
 */
package com.dramelor.ziktalk2.ui.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.nexus.Nexus;
import com.dramelor.ziktalk2.stub.server.ChatApi;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Two users on the stand-in server: the app logged in as Mina, Otto talking through the server. */
public final class ChatFixture {
    final StubServer server = TestServer.get();
    final Account me = TestUsers.user(server, "Mina", 0);
    final Account other = TestUsers.user(server, "Otto", 0);
    /**
     * Field initializers run in order, so the other account exists before its ticket is issued.
     */
    final String otherTicket = server.store.issueTicket(other);

    ChatFixture() {
        TestUsers.logIn(server, me);
        Nexus.INSTANCE.initGson(RuntimeEnvironment.getApplication()); // as MyApplication does
    }

    /** The room as the chat list opens it (ChatRoomActivity.start). */
    Screens open(String roomId) {
        return Screens.start(ChatRoomActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), roomId, other.id, false));
    }

    /** The app from its launcher, logged in, on Home's chat tab. */
    static Screens chatTab() {
        Screens s = Screens.launch();
        // The tab button is a container; the click goes to its inner R.id.button.
        s.current().findViewById(R.id.view_tabbar_button_chat).findViewById(R.id.button).performClick();
        return s.settle();
    }

    /** Otto starts the room with Mina and returns its id. */
    String startRoom() {
        // The reply holds the new room under value.roomId.
        return otherPost("chat_start", "\"otherId\":\"" + me.id + "\"").getAsJsonObject("value").get("roomId").getAsString();
    }

    void otherSays(String roomId, String text) {
        // Type 0 goes with the text as the message field.
        otherPost("chat_send", "\"roomId\":\"" + roomId + "\",\"type\":0,\"message\":\"" + text + "\"");
    }

    ChatApi.Room room(String roomId) {
        return server.store.chatRooms.get(roomId);
    }

    /** A message's photo, voice or correction JSON as the server stored it. */
    JsonObject media(String roomId, int index) {
        // The stored message field is itself a JSON string, so it is parsed a second time, for
        // example into a photo's fields.
        return JsonParser.parseString(room(roomId).messages.get(index).get("message").getAsString()).getAsJsonObject();
    }

    private JsonObject otherPost(String api, String fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v0/" + api).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                // Fields is spliced in after the id and ticket, so it must be comma-separated JSON
                // members without braces.
                out.write(("{\"id\":\"" + other.id + "\",\"ticket\":\"" + otherTicket + "\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For an error status, getInputStream throws, and the catch below turns this into a
            // test failure.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return JsonParser.parseString(body.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The visible text views of a list (laid out as on a phone screen) that show this text. */
    public static List<TextView> shown(RecyclerView list, String text) {
        // An exact 480 by 20000 size makes the list lay out, and a tall height lets it bind many
        // rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<TextView> found = new ArrayList<>();
        collect(list, text, found);
        return found;
    }

    static List<TextView> shown(ChatRoomActivity room, String text) {
        return shown((RecyclerView) room.findViewById(R.id.uiListChatRoom), text);
    }

    private static void collect(View v, String text, List<TextView> found) {
        // A view that is not VISIBLE is skipped with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // contentEquals compares characters, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** The list row that shows this text. */
    static View row(RecyclerView list, String text) {
        // Takes the first match and throws if nothing shows the text; the loop then climbs up to
        // the list's direct child.
        View v = shown(list, text).get(0);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    static View row(ChatRoomActivity room, String text) {
        return row((RecyclerView) room.findViewById(R.id.uiListChatRoom), text);
    }

    /** Types into the room's field and taps send. */
    static void send(ChatRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.uiInput)).setText(text);
        // The send control is uiSendTouch; setting the field's text alone sends nothing.
        room.findViewById(R.id.uiSendTouch).performClick();
    }
}
