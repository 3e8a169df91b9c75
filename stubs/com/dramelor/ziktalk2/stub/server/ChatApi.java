// Stand-in for the app's backend: chat rooms, messages (text, photo, voice, corrections), read marks and typing.
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Message ids count 1, 2, 3... per room. Error codes the app checks: chat_start 3 = no chat with
 * this user (unknown or deregistered); 404 = not a member of the room; 400 = an empty message or a
 * photo/voice message whose text is not the JSON the app sends; a bad ticket is Store.BAD_TICKET.
 */
public final class ChatApi {
    private ChatApi() { }

    /** One room; members in the order the room was started. */
    public static final class Room {
        public final String id;
        public final List<String> members;
        /** ChatMessageData's fields, oldest first; index + 1 is the message id. */
        public final List<JsonObject> messages = new ArrayList<>();
        /** Member id -> the last message id they read. */
        public final Map<String, Integer> read = new HashMap<>();
        /** Member id -> the text length their last typing report gave (0: stopped). */
        public final Map<String, Integer> typing = new HashMap<>();
        public final Set<String> left = new HashSet<>();
        /** Member id -> when the room last changed for them (chat_list answers rooms changed since). */
        final Map<String, Long> changed = new HashMap<>();
        final long created;

        Room(String id, List<String> members, long created) {
            this.id = id;
            this.members = members;
            this.created = created;
        }
    }

    private static long lastTime;

    /** Server time in ms, never the same twice, so "changed since" never misses a change. */
    private static synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static void install(StubServer s) {
        Store st = s.store;
        Map<String, Room> rooms = st.chatRooms;

        s.on("/api/v0/chat_start", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Account other = st.accounts.get(r.str("otherId"));
            if (other == null || (other.flags() & Store.FLAG_DEREGISTERED) != 0) return obj("error", 3);
            return obj("error", 0, "value", info(st, room(st, me, other), me.id));
        });

        s.on("/api/v0/chat_list", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            long since = r.str("unixMillis") == null ? 0 : Long.parseLong(r.str("unixMillis"));
            long time = now();
            JsonArray list = new JsonArray();
            for (Room room : rooms.values())
                if (room.members.contains(me.id) && room.changed.getOrDefault(me.id, 0L) > since) list.add(info(st, room, me.id));
            return obj("error", 0, "unixMillis", time, "rooms", list);
        });

        // messageIdTop -1: the newest page; else the page ending at that id. Oldest first.
        s.on("/api/v0/chat_get_messages", r -> {
            Room room = member(rooms, st.auth(r.str("id"), r.str("ticket")), r.str("roomId"));
            int top = r.num("messageIdTop", -1), count = r.num("count", 30);
            int end = top < 0 ? room.messages.size() : Math.min(top, room.messages.size());
            return obj("error", 0, "roomId", room.id, "value", room.messages.subList(Math.max(0, end - count), Math.max(0, end)));
        });

        // KeyValueBytes upload: optional "img" (or "img_cv", a URL) and "audio" parts, then "json"
        // (ChatSendPacket). A photo's or voice clip's message is its ChatImage/ChatAudio JSON
        // without the file's URL, which is filled in here.
        StubServer.Handler send = r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Room room = member(rooms, me, r.str("roomId"));
            int type = r.num("type", 0);
            String message = r.str("message") == null ? "" : r.str("message");
            if (type == 3 || type == 4) {
                JsonObject media;
                try {
                    media = JsonParser.parseString(message).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "not a media message");
                }
                String img = r.parts.containsKey("img") ? s.putFile(r.parts.get("img"), "jpg") : r.part("img_cv");
                if (img != null) {
                    media.addProperty("img", img);
                    media.addProperty("thumb", img);
                }
                if (r.parts.containsKey("audio")) media.addProperty("audio", s.putFile(r.parts.get("audio"), "m4a"));
                message = media.toString();
            } else if (message.trim().isEmpty()) {
                throw new ApiError(400, "empty message");
            }
            int id = room.messages.size() + 1;
            JsonObject data = obj("roomId", room.id, "messageId", id, "userId", me.id, "message", message,
                    "type", type, "unixTime", now());
            room.messages.add(data);
            room.read.put(me.id, id);
            room.typing.put(me.id, 0);
            room.left.clear();
            touch(room);
            return obj("error", 0, "value", data);
        };
        s.on("/api/v0/chat_send_ex", send);
        s.on("/api/v0/chat_send", send);

        s.on("/api/v0/chat_read", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Room room = member(rooms, me, r.str("roomId"));
            room.read.merge(me.id, Math.min(r.num("msgId", 0), room.messages.size()), Math::max);
            room.changed.put(me.id, now());
            return obj("error", 0);
        });

        s.on("/api/v0/chat_leave", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Room room = member(rooms, me, r.str("roomId"));
            room.left.add(me.id);
            touch(room);
            return obj("error", 0);
        });

        // TypingPacket: i (who), l (text length), r (room); no ticket. Answers an empty 200.
        s.on("/api/v0/typing", r -> {
            Room room = rooms.get(r.str("r"));
            if (room != null && room.members.contains(r.str("i"))) room.typing.put(r.str("i"), r.num("l", 0));
            return null;
        });
    }

    /** The room of these two users, started if need be and open again for me (chat_start, a call's chat). */
    static Room room(Store st, Account me, Account other) {
        Map<String, Room> rooms = st.chatRooms;
        List<String> members = new ArrayList<>(Collections.singletonList(me.id));
        if (other != me) members.add(other.id);
        Room room = null;
        for (Room o : rooms.values()) if (new HashSet<>(o.members).equals(new HashSet<>(members))) room = o;
        if (room == null) {
            room = new Room("r" + (rooms.size() + 1), members, now());
            rooms.put(room.id, room);
        }
        room.left.remove(me.id);
        touch(room);
        return room;
    }

    private static Room member(Map<String, Room> rooms, Account me, String roomId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.members.contains(me.id)) throw new ApiError(404, "no such room");
        return room;
    }

    private static void touch(Room room) {
        long time = now();
        for (String m : room.members) room.changed.put(m, time);
    }

    /** ChatRoomInfo's fields as member u sees the room. */
    static JsonObject info(Store st, Room room, String u) {
        JsonObject last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
        JsonArray profiles = new JsonArray();
        for (String m : room.members) {
            JsonObject p = st.accounts.get(m).profile;
            profiles.add(obj("id", m, "name", Store.text(p, "name"), "profilePhotoUrl", Store.text(p, "profileImg"),
                    "t", p.get("type").getAsInt(), "tz", p.has("timeZoneOffset") ? p.get("timeZoneOffset").getAsInt() : 0,
                    "inviting", false));
        }
        int lastId = room.messages.size();
        return obj("roomId", room.id, "lastMessageId", lastId,
                "lastUpdatedUnixTime", last == null ? room.created : last.get("unixTime").getAsLong(),
                "lastMessageUserId", last == null ? null : last.get("userId").getAsString(),
                "lastMessage", last == null ? null : last.get("message").getAsString(),
                "lastMessageType", last == null ? 0 : last.get("type").getAsInt(),
                "profiles", profiles, "top", 0, "numUncheckedMessages", lastId - room.read.getOrDefault(u, 0),
                "open", !room.left.contains(u), "flag", 0);
    }
}
