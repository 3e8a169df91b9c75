// Stand-in for the app's backend: own-profile edits, public-calls switch, blocked users and the intro video upload (/api/v0/...).
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Profile edits answer {error, profile} with the whole updated profile (the app stores it);
 * IdTicketCustomPacket's new value is "value". A bad ticket is Store.BAD_TICKET, a missing value 400.
 */
final class HomeApi {
    private HomeApi() { }

    /** A Sunday 00:00 UTC (1970-01-04): working hours are kept as that week's times, "start-end" millis. */
    private static final long SUNDAY = 3L * 24 * 3600 * 1000;

    interface Edit { void apply(Account a, StubServer.Req r); }

    static void install(StubServer s) {
        Store st = s.store;

        // Public calls on Home: online 1, offline 0 (the app marks itself 3, shown as offline)
        s.on("/api/v0/go_online", r -> online(st, r, 1));
        s.on("/api/v0/go_offline", r -> online(st, r, 0));

        edit(s, "/api/v0/update_name2", (a, r) -> {
            set(a, "name", required(r, "name"));
            set(a, "foreignName", r.str("foreignName"));
        });
        edit(s, "/api/v0/update_birthday", (a, r) -> set(a, "birthday", required(r, "value")));
        edit(s, "/api/v0/update_gender", (a, r) -> a.profile.addProperty("gender", r.num("value", 0)));
        edit(s, "/api/v0/update_job", (a, r) -> set(a, "job", required(r, "value")));
        edit(s, "/api/v0/update_intro2", (a, r) -> set(a, "intro", required(r, "value")));
        edit(s, "/api/v0/update_status_message", (a, r) -> set(a, "stsMsg", r.str("value")));
        edit(s, "/api/v0/update_location2", (a, r) -> {
            set(a, "country", required(r, "country"));
            set(a, "city", r.str("city"));
        });
        // "ko/5,en/3," (trailing comma) from the app: kept without empty entries
        edit(s, "/api/v0/update_langs", (a, r) -> set(a, "langs", langs(required(r, "value"))));
        edit(s, "/api/v0/update_learning_langs2", (a, r) -> set(a, "learnLangs", langs(required(r, "value"))));
        edit(s, "/api/v0/update_tags2", (a, r) -> {
            if (!r.body.has("value") || !r.body.get("value").isJsonArray()) throw new ApiError(400, "missing value");
            a.profile.add("tags", r.body.get("value"));
        });
        edit(s, "/api/v0/update_working_hours2", (a, r) -> {
            JsonArray checks = r.body.getAsJsonArray("wh_checks"), starts = r.body.getAsJsonArray("wh_starts"), ends = r.body.getAsJsonArray("wh_ends");
            long offset = r.num("timeZoneOffset", 0);
            List<String> hours = new ArrayList<>();
            for (int d = 0; d < 7 && checks != null; d++) {
                if (!checks.get(d).getAsBoolean()) continue;
                long day = SUNDAY + d * 24L * 3600 * 1000 - offset;
                hours.add((day + starts.get(d).getAsLong() * 60000) + "-" + (day + ends.get(d).getAsLong() * 60000));
            }
            a.profile.addProperty("workingHoursUtc", String.join(",", hours));
        });

        // Call options: these answer without a profile; the app updates its own copy
        s.on("/api/v0/set_accept_video_calls", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            a.profile.addProperty("acceptVideoCalls", Boolean.parseBoolean(required(r, "value")));
            return obj("error", 0);
        });
        // 1 accepts private calls (denyPrivateCalls cleared), 0 refuses them
        s.on("/api/v0/set_accept_private_calls", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            if (r.num("value", 0) == 1) a.profile.remove("denyPrivateCalls");
            else a.profile.addProperty("denyPrivateCalls", 1);
            return obj("error", 0);
        });

        // Blocked users (blocked through block_report), as BasicProfileData
        s.on("/api/v0/get_blocks", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            List<JsonObject> out = new ArrayList<>();
            for (String id : st.blocks.getOrDefault(me.id, new HashSet<>())) {
                Account b = st.accounts.get(id);
                if (b != null) out.add(obj("id", b.id, "name", Store.text(b.profile, "name"),
                        "type", b.profile.get("type").getAsInt(), "profilePhotoUrl", Store.text(b.profile, "profileImg")));
            }
            int start = Math.min(r.num("start", 0), out.size());
            return obj("error", 0, "start", start, "profiles", out.subList(start, out.size()), "more", false);
        });
        s.on("/api/v0/remove_block", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            Set<String> mine = st.blocks.get(me.id);
            if (mine == null || !mine.remove(r.str("value"))) return obj("error", 404);
            return obj("error", 0);
        });

        // KeyValueBytesStream upload: "json" (IdTicketPacket), then the recorded "file"
        s.on("/api/v0/upload_profile_video", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            a.profile.addProperty("introVideo", s.putFile(part(r, "file"), "mp4"));
            a.profile.addProperty("videoReceived", true);
            return obj("error", 0);
        });
    }

    private static void edit(StubServer s, String path, Edit e) {
        s.on(path, r -> {
            Account a = s.store.auth(r.str("id"), r.str("ticket"));
            e.apply(a, r);
            return obj("error", 0, "profile", a.profile);
        });
    }

    private static JsonObject online(Store st, StubServer.Req r, int status) {
        st.auth(r.str("id"), r.str("ticket")).profile.addProperty("online", status);
        return obj("error", 0);
    }

    private static String required(StubServer.Req r, String key) {
        String v = r.str(key);
        if (v == null) throw new ApiError(400, "missing " + key);
        return v;
    }

    private static byte[] part(StubServer.Req r, String key) {
        byte[] v = r.parts.get(key);
        if (v == null) throw new ApiError(400, "missing " + key);
        return v;
    }

    private static void set(Account a, String key, String value) {
        if (value == null) a.profile.remove(key);
        else a.profile.addProperty(key, value);
    }

    private static String langs(String value) {
        List<String> out = new ArrayList<>();
        for (String l : value.split(",")) if (!l.trim().isEmpty()) out.add(l.trim());
        if (out.isEmpty()) throw new ApiError(400, "no languages");
        return String.join(",", out);
    }
}
