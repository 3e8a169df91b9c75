// Stand-in for the app's backend: calls (sessions and their status flags, drops, the call's charge) and call records.
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A call costs RATE per started minute, paid by the caller to the callee. start_call_session
 * errors: 1 callee offline, 2 caller's balance under one minute, 4 callee busy, 8 callee takes no
 * video calls; BeforeCall answers 126 for a caller with no balance at all, CallTransaction 106 for a
 * short balance. The callee's pay counts into their tutor stats' earnings (ShopApi.stats). The status
 * word holds the flags of domain/call/data (caller = user1, callee = other).
 */
public final class CallApi {
    public static final int RATE = 10;
    public static final long WAITING = 1, DENIED = 2, ACCEPTED = 4, CALLER_DROPPED = 8, CALLEE_DROPPED = 16,
            CALLER_VIDEO = 32, CALLEE_VIDEO = 64, CALLER_AUDIO = 128, CALLEE_AUDIO = 256, STARTED = 2048;

    /** One call; its record (rowId > 0) exists once it has ended. */
    public static final class Call {
        public final String id, tokSessionId, callerId, calleeId;
        public final boolean audio;
        public long flags, startMillis, endMillis;
        public int rowId, dropReason, chargedSeconds;
        public double charged;
        public String lessonId, lessonEntry;
        /** What the callee's device is pushed (CallPushData's fields). */
        public JsonObject push;
        final Map<String, String> values = new HashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        final Map<String, Integer> online = new HashMap<>();
        /** Users who deleted the call's record from their recent calls. */
        public final Set<String> deletedBy = new HashSet<>();

        Call(String id, String callerId, String calleeId, boolean audio) {
            this.id = id;
            this.tokSessionId = "tok-" + id;
            this.callerId = callerId;
            this.calleeId = calleeId;
            this.audio = audio;
        }

        public boolean ended() { return rowId > 0; }
    }

    private static final SecureRandom random = new SecureRandom();

    private CallApi() { }

    static void install(StubServer s) {
        Store st = s.store;

        s.on("/api/User/BeforeCall", r -> obj("result", true,
                "err_code", st.auth(r.str("id"), r.str("ticket")).balance() <= 0 ? 126 : 0, "err_msg", null));

        s.on("/api/v0/start_call_session", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket")), other = st.find(r.str("otherId"));
            boolean audio = Boolean.parseBoolean(r.str("audio"));
            if (me.balance() < RATE) return obj("error", 2);
            int online = other.profile.get("online").getAsInt();
            if (online == 0) return obj("error", 1);
            if (online == 2) return obj("error", 4);
            if (!audio && !other.profile.get("acceptVideoCalls").getAsBoolean()) return obj("error", 8);
            Call c = new Call("c" + (st.calls.size() + 1), me.id, other.id, audio);
            for (Account a : new Account[]{me, other}) {
                c.tokens.put(a.id, new BigInteger(100, random).toString(32));
                c.online.put(a.id, a.profile.get("online").getAsInt());
                a.profile.addProperty("online", 2);
            }
            if (r.str("lessonId") != null) {
                c.lessonId = r.str("lessonId");
                c.lessonEntry = entry(s, c.lessonId);
            }
            st.calls.put(c.id, c);
            int seconds = Math.min(st.longestCall, (int) (me.balance() / RATE) * 60);
            ChatApi.Room room = ChatApi.room(st, me, other);
            JsonObject caller = obj("i", me.id, "n", Store.text(me.profile, "name"), "f", Store.text(me.profile, "foreignName"),
                    "t", me.profile.get("type").getAsInt(), "p", Store.text(me.profile, "profileImg"));
            c.push = obj("action", "call", "caller", caller, "calls", me.profile.get("outCalls").getAsInt(), "sessionId", c.id,
                    "receiverId", other.id, "chat", ChatApi.info(st, room, other.id), "tokKey", 1, "token", c.tokens.get(other.id),
                    "tokSessionId", c.tokSessionId, "callMin", seconds / 60, "isAudioCall", audio, "lessonId", c.lessonId,
                    "lessonEntry", c.lessonEntry, "learnLang", r.str("learnLang"));
            return obj("error", 0, "apikey", 1, "sessionId", c.id, "tokSessionId", c.tokSessionId, "token", c.tokens.get(me.id),
                    "isStarter", true, "maxCallSeconds", seconds, "isAudioCall", audio, "chat", ChatApi.info(st, room, me.id),
                    "lessonId", c.lessonId, "lessonEntry", c.lessonEntry, "learnLang", r.str("learnLang"));
        });

        // Online statuses (0 off, 1 online, 2 in a call) in the order of the ids asked; -1 for an unknown id
        s.on("/api/v0/get_onlines", r -> {
            JsonArray ids = r.body.getAsJsonArray("value");
            byte[] statuses = new byte[ids.size()];
            for (int i = 0; i < statuses.length; i++) {
                Account a = st.accounts.get(ids.get(i).getAsString());
                statuses[i] = a == null ? -1 : a.profile.get("online").getAsByte();
            }
            return obj("error", 0, "value", statuses);
        });

        s.on("/api/v0/get_call_session_status", r -> obj("error", 0, "value", call(st, r).flags));
        s.on("/api/v0/received_call_push", r -> set(call(st, r), WAITING));
        s.on("/api/v0/accept_call", r -> set(call(st, r), ACCEPTED));
        s.on("/api/v0/video_stream_received", r -> {
            Call c = call(st, r);
            return set(c, caller(st, r, c) ? CALLER_VIDEO : CALLEE_VIDEO);
        });
        s.on("/api/v0/audio_stream_received", r -> {
            Call c = call(st, r);
            set(c, caller(st, r, c) ? CALLER_AUDIO : CALLEE_AUDIO);
            // The conversation starts once both sides hear each other.
            if ((c.flags & (CALLER_AUDIO | CALLEE_AUDIO)) == (CALLER_AUDIO | CALLEE_AUDIO) && (c.flags & STARTED) == 0) {
                c.startMillis = System.currentTimeMillis();
                set(c, STARTED);
            }
            return obj("error", 0);
        });
        s.on("/api/v0/video_stream_dropped", r -> {
            Call c = call(st, r);
            c.flags &= ~(caller(st, r, c) ? CALLER_VIDEO : CALLEE_VIDEO);
            return obj("error", 0);
        });
        s.on("/api/v0/audio_stream_dropped", r -> {
            Call c = call(st, r);
            c.flags &= ~(caller(st, r, c) ? CALLER_AUDIO : CALLEE_AUDIO);
            return obj("error", 0);
        });

        s.on("/api/v0/deny_call2", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Call c = st.calls.get(r.str("sessionId"));
            if (c == null || !me.id.equals(c.calleeId)) throw new ApiError(404, "no such call");
            set(c, DENIED);
            end(st, c);
            if (Boolean.parseBoolean(r.str("goOffline"))) me.profile.addProperty("online", 0);
            return obj("error", 0);
        });

        s.on("/api/v0/drop_call", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Call c = st.calls.get(r.str("sessionId"));
            if (c == null || !(me.id.equals(c.callerId) || me.id.equals(c.calleeId))) throw new ApiError(404, "no such call");
            set(c, me.id.equals(c.callerId) ? CALLER_DROPPED : CALLEE_DROPPED);
            if (!c.ended()) c.dropReason = r.num("reason", 0);
            end(st, c);
            return obj("error", 0);
        });

        // The caller's charge for the conversation, paid to the callee
        s.on("/api/User/CallTransaction", r -> {
            Account me = st.auth(r.str("sender_id"), r.str("sender_ticket")), other = st.find(r.str("receiver_id"));
            Call c = null;
            for (Call k : st.calls.values()) if (k.callerId.equals(me.id) && k.calleeId.equals(other.id)) c = k;
            if (c == null) throw new ApiError(404, "no call with this user");
            int seconds = r.num("duration_second", 0);
            double price = (seconds + 59) / 60 * RATE;
            if (price > me.balance()) return obj("result", false, "err_code", 106, "err_msg", "insufficient balance");
            me.setBalance(me.balance() - price);
            other.setBalance(other.balance() + price);
            JsonObject stats = ShopApi.stats(st, other);
            for (String k : new String[]{"earnings", "payableEarnings"}) stats.addProperty(k, stats.get(k).getAsDouble() + price);
            WalletApi.record(st, r.num("reward_type", 0), c.audio ? "Voice call" : "Video call", me, other, price);
            c.charged += price;
            c.chargedSeconds = seconds;
            return obj("result", true, "err_code", 0, "err_msg", null);
        });

        // Ended calls after lastRowId, oldest first, as the asking user sees them
        s.on("/api/v0/get_call_records", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            JsonArray records = new JsonArray();
            for (Call c : st.calls.values()) {
                boolean out = me.id.equals(c.callerId);
                if (!c.ended() || c.rowId <= r.num("lastRowId", -1) || c.deletedBy.contains(me.id) || !(out || me.id.equals(c.calleeId))) continue;
                Account o = st.find(out ? c.calleeId : c.callerId);
                boolean talked = (c.flags & STARTED) != 0;
                JsonObject profile = obj("id", o.id, "name", Store.text(o.profile, "name"), "profilePhotoUrl",
                        Store.text(o.profile, "profileImg"), "onlineStatus", o.profile.get("online").getAsInt(), "type", o.profile.get("type").getAsInt());
                records.add(obj("rowId", c.rowId, "sessionId", c.id, "type", (out ? 3 : 1) + (talked ? 0 : 1), "otherId", o.id,
                        "time", c.endMillis, "durationSeconds", talked ? (int) ((c.endMillis - c.startMillis) / 1000) : 0, "profile", profile));
            }
            return obj("error", 0, "records", records);
        });

        s.on("/api/v0/delete_call_record", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            for (Call c : st.calls.values()) if (c.rowId == r.num("rowId", 0)) c.deletedBy.add(me.id);
            return obj("error", 0);
        });

        s.on("/api/v0/session_set", r -> {
            Call c = party(st, r);
            c.values.put(r.str("k"), r.str("v"));
            return obj("error", 0);
        });
        s.on("/api/v0/session_get", r -> obj("error", 0, "value", party(st, r).values.get(r.str("k"))));
    }

    /** The call of a SessionPacket (ticket and sessionId), asked by one of its parties. */
    private static Call call(Store st, StubServer.Req r) {
        Call c = st.calls.get(r.str("sessionId"));
        String user = st.tickets.get(r.str("ticket"));
        if (user == null) throw new ApiError(Store.BAD_TICKET, "invalid ticket");
        if (c == null || !(user.equals(c.callerId) || user.equals(c.calleeId))) throw new ApiError(404, "no such call");
        return c;
    }

    private static Call party(Store st, StubServer.Req r) {
        st.auth(r.str("id"), r.str("ticket"));
        return call(st, r);
    }

    private static boolean caller(Store st, StubServer.Req r, Call c) {
        return c.callerId.equals(st.tickets.get(r.str("ticket")));
    }

    private static JsonObject set(Call c, long flag) {
        c.flags |= flag;
        return obj("error", 0);
    }

    /** Ends the call once: its record is made and both parties are as available as before. */
    private static void end(Store st, Call c) {
        if (c.ended()) return;
        c.endMillis = System.currentTimeMillis();
        c.rowId = (int) st.calls.values().stream().filter(Call::ended).count() + 1;
        for (Map.Entry<String, Integer> e : c.online.entrySet()) {
            Account a = st.find(e.getKey());
            a.profile.addProperty(a.id.equals(c.callerId) ? "outCalls" : "inCalls", a.profile.get(a.id.equals(c.callerId) ? "outCalls" : "inCalls").getAsInt() + 1);
            a.profile.addProperty("online", e.getValue());
        }
    }

    private static String entry(StubServer s, String lessonId) {
        return s.url() + "/lesson/" + lessonId;
    }
}
