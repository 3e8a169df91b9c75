// Stand-in for the app's backend: people lists, follows, reviews, lessons, tutors and referrals (/api/v0/...).
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.dramelor.ziktalk2.stub.server.StubServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists page by offset pins. GetUsersPacket's filters: langs = a language the user speaks at level
 * 4 or over; learnLangs (the viewer's good languages) puts the users learning one of them first;
 * online users always come first. Error codes the app checks: follow/unfollow 1 = oneself or no
 * change; get_received_reviews 0 = more may follow, 1 = last page; get_lessons 404 = past the end;
 * start_lesson 404 = no such lesson; get_tutors3_changes 1 = unknown pin (the app reloads the tutors).
 */
final class PeopleApi {
    /** Referral rewards, as ratios (the app shows ratio x 100 gems), that get_referral_info offers. */
    static final double REFERRAL_REWARD = 10, REFERRAL_REWARD_FRIEND = 10;
    static final int[] REFERRAL_STEPS = {1, 5, 10};
    static final double[] REFERRAL_STEPS_REWARD = {10, 60, 150};

    /** id, title, category, level, description; "daily" is the lesson of the day the People page shows. */
    private static final String[][] LESSONS = {
            {"daily", "Lesson of the day", "daily", "1", "A short conversation for today."},
            {"greetings", "Greetings", "basics", "1", "Say hello and introduce yourself."},
            {"food", "Ordering food", "travel", "2", "Order at a restaurant and pay the bill."},
            {"directions", "Asking the way", "travel", "2", "Ask for and give directions in town."},
            {"work", "Talking about work", "life", "3", "Describe your job and your day."},
    };

    /** recipient id -> writer id -> review (ReviewData's fields), oldest first. */
    /** Tutor online statuses as a get_tutors3b or get_tutors3_changes answer left them; the index is the pin. */
    private final List<Map<String, Integer>> snapshots = new ArrayList<>();
    private int lessonSessions;

    private PeopleApi() { }

    static void install(StubServer s) {
        PeopleApi p = new PeopleApi();
        Store st = s.store;

        s.on("/api/v0/get_tab_users", r -> {
            Account me = viewer(st, r);
            JsonObject online = page(st, me, people(st, me, r, true), 0, 20);
            return obj("error", 0, "onlineAll", online, "users", page(st, me, people(st, me, r, false), pin(r), r.num("count", 10)));
        });
        // The next pages of get_tab_users' users, and the online-now list
        s.on("/api/v0/get_online_all", r -> { Account me = viewer(st, r); return page(st, me, people(st, me, r, false), pin(r), r.num("count", 10)); });
        s.on("/api/v0/get_users", r -> { Account me = viewer(st, r); return page(st, me, people(st, me, r, true), pin(r), r.num("count", 7)); });

        s.on("/api/v0/follow", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket")), other = st.find(r.str("otherId"));
            if (me == other || !st.follows.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(other.id)) return obj("error", 1);
            counts(st, me);
            counts(st, other);
            FeedApi.notify(st, other, 1, obj("name", Store.text(me.profile, "name"), "fname", Store.text(me.profile, "foreignName"),
                    "img", Store.text(me.profile, "profileImg"), "followerId", me.id));
            return obj("error", 0);
        });
        s.on("/api/v0/unfollow", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket")), other = st.find(r.str("otherId"));
            if (!st.follows.getOrDefault(me.id, new HashSet<>()).remove(other.id)) return obj("error", 1);
            st.onlinePush.getOrDefault(me.id, new HashMap<>()).remove(other.id);
            counts(st, me);
            counts(st, other);
            return obj("error", 0);
        });
        s.on("/api/v0/set_receive_online_push", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket")), other = st.find(r.str("oid"));
            st.onlinePush.computeIfAbsent(me.id, k -> new HashMap<>()).put(other.id, r.num("v", 0));
            return obj("error", 0);
        });
        s.on("/api/v0/get_followings", r -> follows(st, r, new ArrayList<>(st.follows.getOrDefault(st.find(r.str("otherId")).id, new HashSet<>()))));
        s.on("/api/v0/get_followers", r -> follows(st, r, followers(st, st.find(r.str("otherId")))));

        // One review per writer and recipient, kept in the store; writing again replaces it
        s.on("/api/v0/write_review", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket")), to = st.find(r.str("recipientId"));
            if (me == to) return obj("error", 1);
            st.reviews.removeIf(v -> me.id.equals(Store.text(v, "writerId")) && to.id.equals(Store.text(v, "recipientId")));
            st.reviews.add(obj("recipientId", to.id, "writerId", me.id, "sessionId", r.str("sessionId"), "dateLastModified",
                    System.currentTimeMillis(), "rating", r.body.get("rating"), "title", r.str("title"), "text", r.str("text")));
            List<JsonObject> l = st.receivedReviews(to);
            double sum = 0;
            int rated = 0;
            for (JsonObject v : l) if (v.get("rating") != null && !v.get("rating").isJsonNull()) { sum += v.get("rating").getAsDouble(); rated++; }
            to.profile.addProperty("numReviews", l.size());
            to.profile.addProperty("numRatings", rated);
            to.profile.addProperty("rating", rated == 0 ? 0 : sum / rated);
            return obj("error", 0);
        });
        // The review I wrote of this user before, to edit (SimpleReviewData's fields), or null
        s.on("/api/v0/get_old_review", r -> {
            String me = st.auth(r.str("id"), r.str("ticket")).id;
            for (JsonObject v : st.reviews)
                if (me.equals(Store.text(v, "writerId")) && r.str("otherId").equals(Store.text(v, "recipientId")))
                    return obj("error", 0, "value", obj("rating", v.get("rating"), "text", v.get("text")));
            return obj("error", 0, "value", null);
        });
        s.on("/api/v0/get_received_reviews", r -> {
            List<JsonObject> l = st.receivedReviews(st.find(r.str("otherId")));
            int from = Math.min(l.size(), r.num("start", 0)), to = Math.min(l.size(), from + r.num("count", 15));
            return obj("error", to < l.size() ? 0 : 1, "reviews", l.subList(from, to));
        });

        s.on("/api/v0/get_lessons", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String[] x : LESSONS) if (r.str("categoryId") == null || x[2].equals(r.str("categoryId"))) l.add(lesson(x));
            int from = pin(r), to = Math.min(l.size(), from + r.num("count", 9));
            if (from > 0 && from >= l.size()) return obj("error", 404);
            return obj("error", 0, "values", l.subList(from, to), "pin", String.valueOf(to), "more", to < l.size());
        });
        s.on("/api/v0/start_lesson", r -> {
            viewer(st, r);
            String id = r.str("lessonId");
            for (String[] x : LESSONS)
                if (x[0].equals(id)) return obj("error", 0, "id", "L" + ++p.lessonSessions, "lessonId", id,
                        "entry", s.url() + "/lesson/" + id + "?session=L" + p.lessonSessions + "&learn=" + r.str("learnLangs"));
            return obj("error", 404);
        });
        // The lesson's page that start_lesson's entry opens
        s.on("/lesson/", r -> {
            for (String[] x : LESSONS)
                if (r.path.equals("/lesson/" + x[0])) return ("<html><body><h1>" + x[1] + "</h1><p>" + x[4] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            throw new ApiError(404, "no such lesson");
        });

        // Tutors (type 5) who speak the language learnt, online ones first; the pin marks their statuses
        s.on("/api/v0/get_tutors3b", r -> {
            Account me = viewer(st, r);
            Map<String, Integer> now = new LinkedHashMap<>();
            List<JsonObject> profiles = new ArrayList<>();
            for (Account a : sorted(st, me, null, false))
                if ((a.profile.get("type").getAsInt() & 5) == 5 && (r.str("learnLang") == null || speaks(a, r.str("learnLang")))) {
                    now.put(a.id, online(a));
                    profiles.add(st.profileFor(me, a));
                }
            p.snapshots.add(now);
            return obj("error", 0, "pin", String.valueOf(p.snapshots.size() - 1), "ids", now.keySet(), "profiles", profiles);
        });
        s.on("/api/v0/get_tutors3_changes", r -> {
            int pin = r.num("pin", -1);
            if (pin < 0 || pin >= p.snapshots.size()) return obj("error", 1);
            Map<String, Integer> now = new LinkedHashMap<>();
            List<String> ids = new ArrayList<>();
            List<Integer> statuses = new ArrayList<>();
            for (Map.Entry<String, Integer> e : p.snapshots.get(pin).entrySet()) {
                now.put(e.getKey(), online(st.accounts.get(e.getKey())));
                if (!now.get(e.getKey()).equals(e.getValue())) { ids.add(e.getKey()); statuses.add(now.get(e.getKey())); }
            }
            p.snapshots.add(now);
            return obj("error", 0, "pin", String.valueOf(p.snapshots.size() - 1), "ids", ids, "statuses", statuses);
        });

        // Phones the user sent invitations to: the new ones earn the per-friend reward and each step passed
        s.on("/api/v0/referred", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            int before = me.referredPhones.size();
            for (JsonElement e : r.body.getAsJsonArray("value"))
                if (!me.referredPhones.contains(e.getAsString())) me.referredPhones.add(e.getAsString());
            int after = me.referredPhones.size();
            double earned = (after - before) * REFERRAL_REWARD;
            for (int i = 0; i < REFERRAL_STEPS.length; i++) if (before < REFERRAL_STEPS[i] && REFERRAL_STEPS[i] <= after) earned += REFERRAL_STEPS_REWARD[i];
            me.setBalance(me.balance() + earned);
            return obj("error", 0, "before", before, "after", after, "earned", earned, "profile", me.profile);
        });
    }

    private static Account viewer(Store st, Req r) {
        return r.str("id") == null || r.str("id").isEmpty() ? null : st.auth(r.str("id"), r.str("ticket"));
    }

    private static int pin(Req r) { return r.str("pin") == null ? 0 : Integer.parseInt(r.str("pin")); }

    private static int online(Account a) { return a.profile.has("online") ? a.profile.get("online").getAsInt() : 0; }

    /** Whether one of the codes of a "code/level" list starts with code (the app sends both "en" and "eng" forms), at minLevel or over. */
    private static boolean has(String list, String code, int minLevel) {
        if (list != null) for (String e : list.split(",")) {
            String[] cl = e.split("/");
            if (!code.isEmpty() && cl[0].startsWith(code) && (cl.length < 2 || Integer.parseInt(cl[1]) >= minLevel)) return true;
        }
        return false;
    }

    private static boolean speaks(Account a, String code) { return has(Store.text(a.profile, "langs"), code, 4); }

    /** Everyone but the viewer, the deregistered and those the viewer blocked; online first, then those learning one of learnLangs. */
    private static List<Account> sorted(Store st, Account me, String learnLangs, boolean onlineOnly) {
        List<Account> l = new ArrayList<>();
        for (Account a : st.accounts.values())
            if (a != me && (a.flags() & Store.FLAG_DEREGISTERED) == 0 && (!onlineOnly || online(a) == 1)
                    && (me == null || !st.blocks.getOrDefault(me.id, new HashSet<>()).contains(a.id))) l.add(a);
        l.sort((a, b) -> rank(b, learnLangs) - rank(a, learnLangs));
        return l;
    }

    private static int rank(Account a, String learnLangs) {
        int learns = 0;
        if (learnLangs != null) for (String c : learnLangs.split(",")) if (has(Store.text(a.profile, "learnLangs"), c, 0)) learns = 1;
        return online(a) * 2 + learns;
    }

    private static List<Account> people(Store st, Account me, Req r, boolean onlineOnly) {
        List<Account> l = sorted(st, me, r.str("learnLangs"), onlineOnly);
        if (r.str("langs") != null) l.removeIf(a -> !speaks(a, r.str("langs")));
        return l;
    }

    private static JsonObject page(Store st, Account me, List<Account> l, int from, int count) {
        int to = Math.min(l.size(), from + count);
        List<String> ids = new ArrayList<>();
        List<JsonObject> profiles = new ArrayList<>();
        for (Account a : l.subList(Math.min(from, to), to)) { ids.add(a.id); profiles.add(st.profileFor(me, a)); }
        return obj("error", 0, "pin", String.valueOf(to), "ids", ids, "profiles", profiles);
    }

    private static List<String> followers(Store st, Account a) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : st.follows.entrySet()) if (e.getValue().contains(a.id)) l.add(e.getKey());
        return l;
    }

    /** Follow counts and the first four faces each way, as profiles carry them. */
    private static void counts(Store st, Account a) {
        List<String> following = new ArrayList<>(st.follows.getOrDefault(a.id, new HashSet<>())), followers = followers(st, a);
        a.profile.addProperty("numFollowings", following.size());
        a.profile.addProperty("numFollowers", followers.size());
        a.profile.add("followingImgs", StubServer.GSON.toJsonTree(imgs(st, following)));
        a.profile.add("followerImgs", StubServer.GSON.toJsonTree(imgs(st, followers)));
    }

    private static List<String> imgs(Store st, List<String> ids) {
        List<String> l = new ArrayList<>();
        for (String id : ids.subList(0, Math.min(4, ids.size()))) l.add(Store.text(st.accounts.get(id).profile, "profileImg"));
        return l;
    }

    /** A page of a follow list, newest first, with SimpleUserProfileData's fields. */
    static JsonObject follows(Store st, Req r, List<String> ids) {
        Collections.reverse(ids);
        int from = Math.min(ids.size(), pin(r)), to = Math.min(ids.size(), from + r.num("count", 14));
        List<JsonObject> profiles = new ArrayList<>();
        for (String id : ids.subList(from, to)) {
            JsonObject a = st.accounts.get(id).profile;
            profiles.add(obj("id", id, "name", Store.text(a, "name"), "fname", Store.text(a, "foreignName"), "stsMsg", Store.text(a, "stsMsg"),
                    "langs", Store.text(a, "langs"), "learnLangs", Store.text(a, "learnLangs"), "img", Store.text(a, "profileImg")));
        }
        return obj("error", 0, "ids", ids.subList(from, to), "pin", String.valueOf(to), "profiles", profiles);
    }

    private static JsonObject lesson(String[] x) {
        return obj("id", x[0], "title", x[1], "categoryId", x[2], "level", Integer.parseInt(x[3]), "shortDesc", x[4], "desc", x[4],
                "teachingLangs", new String[0], "learnersLangs", new String[0], "urls", new String[0], "weight", 1.0);
    }
}
