// Stand-in for the app's backend: posts, comments, likes, corrections, blocks/reports and notifications (/api/v0/...).
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionChanger;
import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Error codes the app checks: post/comment2 20 = the image annotation says adult, comment2/like_post
 * 2 = the post was deleted, get_post/get_comments2 404 = no such post; 1 = not yours (or liked
 * already); a bad ticket is Store.BAD_TICKET. PostData.flags as the viewer sees them: 1 = liked, 4 =
 * deleted. Paging pins are offsets. Notification types: 2 comment, 3 like, 4 mention (1 follow, 5-7
 * earn/referral come from other endpoints through {@link #notify}).
 */
final class FeedApi {
    static final class Post {
        final String id;
        final Account writer;
        String text, image, audio;
        int length;
        boolean deleted;
        final long time = System.currentTimeMillis() / 1000;
        final Set<String> likers = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();

        Post(String id, Account writer) { this.id = id; this.writer = writer; }
    }

    private final Map<String, Post> posts = new LinkedHashMap<>();
    private int nextComment = 1;

    private FeedApi() { }

    static void install(StubServer s) {
        FeedApi f = new FeedApi();
        Store st = s.store;

        // KeyValueBytes: "img0", "img_cv0", "audio0" and "json" (PostPacket); postId edits, flags 1/2 keep the image/audio
        s.on("/api/v0/post", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            if (adult(r.part("img_cv0"))) throw new ApiError(20, "inappropriate image");
            Post p = r.str("postId") == null ? new Post("p" + (f.posts.size() + 1), a) : f.own(r.str("postId"), a);
            int keep = r.num("flags", 0);
            if ((keep & 1) == 0) p.image = r.parts.containsKey("img0") ? s.putFile(r.parts.get("img0"), "jpg") : null;
            if ((keep & 2) == 0) {
                byte[] au = r.parts.get("audio0");
                p.audio = au == null ? null : s.putFile(au, "m4a");
                p.length = au == null ? 0 : seconds(au);
            }
            p.text = r.str("text");
            f.posts.put(p.id, p);
            return obj("error", 0, "post", f.json(p, a));
        });

        // Newest first, without deleted posts and those of users the viewer blocked; guests too
        s.on("/api/v0/get_valued_posts", r -> {
            Account me = viewer(st, r);
            Set<String> blocked = me == null ? new HashSet<>() : st.blocks.getOrDefault(me.id, new HashSet<>());
            return f.page(me, r, p -> !blocked.contains(p.writer.id));
        });
        s.on("/api/v0/get_user_posts", r -> f.page(viewer(st, r), r, p -> p.writer.id.equals(r.str("otherId"))));

        s.on("/api/v0/get_post", r -> obj("error", 0, "post", f.json(f.live(r.str("otherId"), 404), viewer(st, r))));

        s.on("/api/v0/like_post", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            Post p = f.live(r.str("otherId"), 2);
            if (!p.likers.add(a.id)) throw new ApiError(1, "liked already");
            if (p.writer != a) notify(st, p.writer, 3, obj("name", name(a), "fname", Store.text(a.profile, "foreignName"),
                    "img", Store.text(a.profile, "profileImg"), "postId", p.id, "uid", a.id));
            return obj("error", 0, "likes", p.likers.size());
        });

        s.on("/api/v0/delete_post", r -> {
            f.own(r.str("otherId"), st.auth(r.str("id"), r.str("ticket"))).deleted = true;
            return obj("error", 0);
        });

        // Likers as the follow lists show them, the latest first (otherId is the post)
        s.on("/api/v0/get_post_likes", r -> PeopleApi.follows(st, r, new ArrayList<>(f.live(r.str("otherId"), 404).likers)));

        // KeyValueBytes: "img", "img_cv", "audio" and "json" (CommentPacket2); commentId edits, flags 1/2 keep the image/audio
        s.on("/api/v0/comment2", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            Post p = f.live(r.str("postId"), 2);
            if (adult(r.part("img_cv"))) throw new ApiError(20, "inappropriate image");
            // Tags get the user's name, corrections their edit script; text is what the notifications quote
            JsonArray contents = new JsonArray();
            List<Account> tagged = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            JsonElement in = r.body.get("contents");
            if (in != null && in.isJsonArray()) for (JsonElement e : in.getAsJsonArray()) {
                String kind = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsString() : null;
                if ("u".equals(kind)) {
                    Account u = st.find(e.getAsJsonArray().get(1).getAsString());
                    tagged.add(u);
                    e = StubServer.GSON.toJsonTree(new String[]{"u", u.id, name(u)});
                    text.append(name(u));
                } else if ("c".equals(kind)) {
                    String src = e.getAsJsonArray().get(1).getAsString(), dest = e.getAsJsonArray().get(2).getAsString();
                    e = StubServer.GSON.toJsonTree(new String[]{"c", src, dest, traces(src, dest)});
                    text.append(dest).append(' ');
                } else if (e.isJsonPrimitive()) text.append(e.getAsString());
                contents.add(e);
            }
            JsonObject c = r.str("commentId") == null ? null : f.comment(p, r.str("commentId"));
            boolean created = c == null;
            if (created) {
                if (r.str("commentId") != null) throw new ApiError(404, "no such comment");
                c = obj("id", "c" + f.nextComment++, "uid", a.id, "name", name(a), "fname", Store.text(a.profile, "foreignName"),
                        "type", 0, "profileImg", Store.text(a.profile, "profileImg"), "unixSeconds", System.currentTimeMillis() / 1000, "flags", 0);
                p.comments.add(c);
            } else if (!a.id.equals(Store.text(c, "uid"))) throw new ApiError(1, "not yours");
            int keep = r.num("flags", 0);
            if ((keep & 1) == 0) c.addProperty("img", image(s, r.parts.get("img")));
            if ((keep & 2) == 0) {
                byte[] au = r.parts.get("audio");
                c.addProperty("audio", au == null ? null : StubServer.GSON.toJson(obj("audio", s.putFile(au, "m4a"), "l", seconds(au))));
            }
            c.add("contents", contents);
            JsonObject about = obj("name", name(a), "fname", Store.text(a.profile, "foreignName"), "img", Store.text(a.profile, "profileImg"),
                    "postId", p.id, "commentId", c.get("id"), "commentatorId", a.id, "text", text.toString().trim());
            if (created && p.writer != a) notify(st, p.writer, 2, about);
            for (Account u : tagged) if (u != a) notify(st, u, 4, about);
            return obj("error", 0, "commentId", c.get("id"), "comment", c);
        });

        // Oldest first from start; len is the total
        s.on("/api/v0/get_comments2", r -> {
            List<JsonObject> l = f.live(r.str("postId"), 404).comments;
            int from = Math.min(l.size(), r.num("start", 0));
            return obj("error", 0, "comments", l.subList(from, Math.min(l.size(), from + r.num("count", 20))), "len", l.size());
        });

        s.on("/api/v0/delete_comment", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            for (Post p : f.posts.values()) {
                JsonObject c = f.comment(p, r.str("otherId"));
                if (c == null) continue;
                if (!a.id.equals(Store.text(c, "uid")) && p.writer != a) throw new ApiError(1, "not yours");
                p.comments.remove(c);
                return obj("error", 0);
            }
            throw new ApiError(404, "no such comment");
        });

        s.on("/api/v0/get_notifications", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : st.notifications) if (a.id.equals(Store.text(n, "to"))) l.add(0, n);
            int from = Math.min(l.size(), r.str("pin") == null ? 0 : Integer.parseInt(r.str("pin")));
            int to = Math.min(l.size(), from + r.num("count", 14));
            return obj("error", 0, "notifications", l.subList(from, to), "pin", String.valueOf(to));
        });

        // Blocking hides the user's posts from the blocker; every report is kept
        s.on("/api/v0/block_report", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            Account other = st.find(r.str("otherId"));
            if (r.body.has("block") && r.body.get("block").getAsBoolean())
                st.blocks.computeIfAbsent(a.id, k -> new LinkedHashSet<>()).add(other.id);
            if (r.body.has("report") && r.body.get("report").getAsBoolean()) {
                JsonObject report = r.body.deepCopy();
                report.remove("ticket");
                st.reports.add(report);
            }
            return obj("error", 0);
        });

        // The sender pays RewardType's ZIK amount for the reward type (a post: WRITE_POST); 106 = balance too low
        s.on("/api/User/Transaction", r -> pay(st.auth(r.str("sender_id"), r.str("sender_ticket")), r.num("reward_type", 0)));
        s.on("/api/User/WritePostTransaction", r -> pay(st.auth(r.str("sender_id"), r.str("sender_ticket")), 2));
    }

    /** Adds a notification for the user; data is the type's NotificationXxxTypeData fields. */
    static void notify(Store st, Account to, int type, JsonObject data) {
        st.notifications.add(obj("id", "n" + (st.notifications.size() + 1), "to", to.id, "type", type,
                "unixSeconds", System.currentTimeMillis() / 1000, "data", StubServer.GSON.toJson(data), "check", 0));
    }

    /** RewardType.zikAmount by type, where positive: WRITE_POST 3, LIKE 1, FOLLOW 3, SEND_MESSAGE 1. */
    private static final int[] COST = {0, 0, 3, 1, 0, 0, 3, 1};

    private static JsonObject pay(Account a, int rewardType) {
        int zik = rewardType >= 0 && rewardType < COST.length ? COST[rewardType] : 0;
        if (a.balance() < zik) return obj("result", false, "err_code", 106, "err_msg", "insufficient balance");
        a.setBalance(a.balance() - zik);
        return obj("result", true, "err_code", 0, "err_msg", null);
    }

    private JsonObject page(Account me, StubServer.Req r, Predicate<Post> shown) {
        List<JsonObject> l = new ArrayList<>();
        for (Post p : posts.values()) if (!p.deleted && shown.test(p)) l.add(0, json(p, me));
        int from = Math.min(l.size(), r.str("pin") == null ? 0 : Integer.parseInt(r.str("pin")));
        int to = Math.min(l.size(), from + r.num("count", 7));
        return obj("error", 0, "posts", l.subList(from, to), "pin", String.valueOf(to), "more", to < l.size() ? 1 : 0);
    }

    /** PostData's fields, with the writer's profile and the last comment. */
    private JsonObject json(Post p, Account viewer) {
        JsonObject w = p.writer.profile;
        return obj("id", p.id, "writerId", p.writer.id, "name", name(p.writer), "fname", Store.text(w, "foreignName"),
                "profileImg", Store.text(w, "profileImg"), "langs", Store.text(w, "langs"), "learnLangs", Store.text(w, "learnLangs"),
                "text", p.text, "type", 0, "unixSeconds", p.time,
                "images", p.image == null ? new String[0] : new String[]{p.image}, "numImages", p.image == null ? 0 : 1,
                "audios", p.audio == null ? new String[0] : new String[]{p.audio}, "lengths", p.audio == null ? new int[0] : new int[]{p.length},
                "numAudios", p.audio == null ? 0 : 1, "likes", p.likers.size(), "numComments", p.comments.size(),
                "comments", p.comments.isEmpty() ? p.comments : p.comments.subList(p.comments.size() - 1, p.comments.size()),
                "flags", (viewer != null && p.likers.contains(viewer.id) ? 1 : 0) | (p.deleted ? 4 : 0));
    }

    private Post live(String id, int error) {
        Post p = id == null ? null : posts.get(id);
        if (p == null || p.deleted) throw new ApiError(error, "no such post");
        return p;
    }

    private Post own(String id, Account a) {
        Post p = live(id, 404);
        if (p.writer != a) throw new ApiError(1, "not yours");
        return p;
    }

    private JsonObject comment(Post p, String id) {
        for (JsonObject c : p.comments) if (c.get("id").getAsString().equals(id)) return c;
        return null;
    }

    private static Account viewer(Store st, StubServer.Req r) {
        return r.str("id") == null || r.str("id").isEmpty() ? null : st.auth(r.str("id"), r.str("ticket"));
    }

    private static String name(Account a) { return Store.text(a.profile, "name"); }

    /** ChatImage's fields as JSON text, with the picture's size; null without an image. */
    private static String image(StubServer s, byte[] img) throws java.io.IOException {
        if (img == null) return null;
        BufferedImage b = ImageIO.read(new ByteArrayInputStream(img));
        return StubServer.GSON.toJson(obj("img", s.putFile(img, "jpg"), "w", b == null ? 0 : b.getWidth(), "h", b == null ? 0 : b.getHeight()));
    }

    /** The Cloud Vision answer the app sent along (VisionApi's form) rates the picture adult. */
    static boolean adult(String annotation) {
        if (annotation == null) return false;
        JsonElement e = JsonParser.parseString(annotation).getAsJsonObject().getAsJsonObject("safeSearchAnnotation").get("adult");
        return e != null && e.getAsString().endsWith("LIKELY") && !e.getAsString().endsWith("UNLIKELY");
    }

    /** An MP4/M4A file's length in whole seconds, from its movie header box (mvhd). */
    static int seconds(byte[] mp4) {
        int i = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("mvhd");
        if (i < 0) return 0;
        ByteBuffer b = ByteBuffer.wrap(mp4, i + 4, mp4.length - i - 4);
        boolean v1 = b.get() == 1;
        b.position(b.position() + 3 + (v1 ? 16 : 8));
        long scale = b.getInt() & 0xffffffffL, duration = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
        return scale == 0 ? 0 : (int) Math.round((double) duration / scale);
    }

    /** The edit script from src to dest, one digit per step, as the app's CorrectionChanger makes and reads it. */
    static String traces(String src, String dest) {
        CorrectionChanger changer = new CorrectionChanger();
        changer.computeDiff(src, dest);
        StringBuilder ops = new StringBuilder();
        for (byte op : changer.getOps_()) ops.append(op);
        return ops.toString();
    }
}
