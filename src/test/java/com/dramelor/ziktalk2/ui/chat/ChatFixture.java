package com.dramelor.ziktalk2.ui.chat;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Two users on the stand-in server; the app logged in as one, the other talking through the server. */
final class ChatFixture {
    final StubServer server = TestServer.get();
    final Account me = server.store.createAccount(TestServer.unique("me") + "@chat.test", "secret1", "Mina");
    final Account other = server.store.createAccount(TestServer.unique("other") + "@chat.test", "secret2", "Otto");
    final String otherTicket = server.store.issueTicket(other);

    ChatFixture() {
        G.INSTANCE.setTicket(server.store.issueTicket(me));
        G.INSTANCE.setUserProfile(G.INSTANCE.getGson().fromJson(me.profile, UserProfileData.class));
    }

    /** The other user starts the room with me and returns its id. */
    String startRoom() {
        return otherPost("chat_start", "\"otherId\":\"" + me.id + "\"").getAsJsonObject("value").get("roomId").getAsString();
    }

    /** The other user sends a text message to the room. */
    void otherSays(String roomId, String text) {
        otherPost("chat_send", "\"roomId\":\"" + roomId + "\",\"type\":0,\"message\":\"" + text + "\"");
    }

    JsonObject otherPost(String api, String fields) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v0/" + api).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"id\":\"" + other.id + "\",\"ticket\":\"" + otherTicket + "\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return JsonParser.parseString(body.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
