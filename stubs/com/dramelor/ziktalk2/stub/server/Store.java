// Stand-in for the app's backend: the in-memory records the stand-in server answers from.
package com.dramelor.ziktalk2.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.mindrot.jbcrypt.BCrypt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All state; handlers run one at a time with this object locked. */
public final class Store {
    /** error / err_code for a missing, unknown or other user's ticket. */
    public static final int BAD_TICKET = 401;
    /** UserProfileData.flagDeregistered(). */
    public static final long FLAG_DEREGISTERED = 128;

    public static final class Account {
        public final String id;
        /** What the app is shown: UserProfileData's fields under their JSON names. */
        public final JsonObject profile;
        /** bcrypt of the password's SHA-256 that the app sent, and the salt it used. */
        public String password, salt;
        public String extId, extToken, deviceId, referralCode, referredBy;
        /** The salt a password change or a verified reset code has granted, and what deregistering said. */
        public String pendingSalt, deregisterReason;
        public final List<String> referredPhones = new ArrayList<>();
        /** What launch and after-login last reported (app version, device, time zone...). */
        public final JsonObject device = new JsonObject();

        Account(String id, JsonObject profile) { this.id = id; this.profile = profile; }

        public String email() { return text(profile, "email"); }
        public double balance() { return profile.get("balance").getAsDouble(); }
        public void setBalance(double b) { profile.addProperty("balance", b); }
        public long flags() { return profile.get("flags").getAsLong(); }
        public void setFlag(long flag, boolean on) { profile.addProperty("flags", on ? flags() | flag : flags() & ~flag); }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Notifications, oldest first, as NotificationData's fields plus "to" (FeedApi.notify). */
    public final List<JsonObject> notifications = new ArrayList<>();
    /** Blocker id -> the ids they blocked (block_report). */
    public final Map<String, Set<String>> blocks = new HashMap<>();
    /** Reports as block_report received them (BlockReportPacket's fields, without the ticket). */
    public final List<JsonObject> reports = new ArrayList<>();
    /** Follower id -> the ids they follow, in order (follow/unfollow). */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** Follower id -> followed id -> 1 when they want an alert as that user comes online (set_receive_online_push). */
    public final Map<String, Map<String, Integer>> onlinePush = new HashMap<>();
    /** ticket -> account id; one account may hold several tickets (several devices). */
    public final Map<String, String> tickets = new HashMap<>();
    /** Device ids the server refuses to register. */
    public final Set<String> blockedDevices = new HashSet<>();
    /** Codes sent by SMS or mail, by phone number or by account id (password reset): the code and when it was sent. */
    public final Map<String, String> sentCodes = new HashMap<>();
    public final Map<String, Long> sentAt = new HashMap<>();
    /** How many codes each phone was sent; phones whose code was checked. */
    public final Map<String, Integer> codeRequests = new HashMap<>();
    public final Set<String> verifiedPhones = new HashSet<>();
    /** Currency code -> units per US dollar. */
    public final Map<String, Double> exchangeRates = new HashMap<>();
    {
        exchangeRates.put("USD", 1.0);
        exchangeRates.put("EUR", 0.92);
        exchangeRates.put("KRW", 1350.0);
        exchangeRates.put("JPY", 150.0);
    }
    /** Referral codes tied to a device that followed an invitation link (device id -> code). */
    public final Map<String, String> deviceReferrals = new HashMap<>();
    /** App versions older than this are told to update (CheckVersion forceUpdate). */
    public String minVersion = "0";
    /** Chat rooms by room id (ChatApi). */
    public final Map<String, ChatApi.Room> chatRooms = new LinkedHashMap<>();
    /** Calls by session id, oldest first (CallApi). */
    public final Map<String, CallApi.Call> calls = new LinkedHashMap<>();
    /** The longest call the server allows, in seconds, whatever the caller's balance. */
    public int longestCall = 3600;
    /** Wallet transactions, oldest first, as UserTransactionHistoryData's fields (WalletApi.record). */
    public final List<JsonObject> transactions = new ArrayList<>();
    /** ShopApi: subscriptions bought (SubscriptionData's fields and "owner"), web orders, IAB payloads (payload -> id), used coupons, tutor stats by id. */
    public final List<JsonObject> subscriptions = new ArrayList<>(), orders = new ArrayList<>();
    public final Map<String, String> payloads = new HashMap<>();
    public final Set<String> usedCoupons = new HashSet<>();
    public final Map<String, JsonObject> tutorStats = new HashMap<>();

    private int nextId = 10001;
    private final SecureRandom random = new SecureRandom();

    /** A new account whose profile holds the defaults plus the given fields. */
    public Account create(JsonObject fields) {
        String id = String.valueOf(nextId++);
        JsonObject p = StubServer.obj("type", 0, "id", id, "flags", 0, "balance", 0.0, "online", 0,
                "numFollowers", 0, "numFollowings", 0, "outCalls", 0, "inCalls", 0, "outCallMinutes", 0,
                "inCallMinutes", 0, "rating", 0.0, "numRatings", 0, "numReviews", 0, "acceptVideoCalls", true,
                "denyPrivateCalls", 0, "receiveOnlinePush", 1, "workingHoursUtc", "",
                "tags", new String[0], "followerImgs", new String[0], "followingImgs", new String[0]);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) p.add(e.getKey(), e.getValue());
        Account a = new Account(id, p);
        a.referralCode = "Z" + id;
        accounts.put(id, a);
        return a;
    }

    /** Seeds an email account from a plain password, hashed as the app hashes it before sending. */
    public Account createAccount(String email, String plainPassword, String name) {
        Account a = create(StubServer.obj("email", email, "name", name, "registerType", "email",
                "langs", "en/5", "learnLangs", "ko/3"));
        a.salt = BCrypt.gensalt();
        a.password = BCrypt.hashpw(sha256Base64(plainPassword + plainPassword), a.salt);
        return a;
    }

    public Account byEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(a.email())) return a;
        return null;
    }

    public Account byDevice(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return null;
        for (Account a : accounts.values()) if (deviceId.equals(a.deviceId)) return a;
        return null;
    }

    public String issueTicket(Account a) {
        String t = new BigInteger(130, random).toString(32);
        tickets.put(t, a.id);
        return t;
    }

    /** The account whose id and ticket these are, or ApiError(BAD_TICKET). */
    public Account auth(String id, String ticket) {
        if (id == null || ticket == null || !id.equals(tickets.get(ticket)) || !accounts.containsKey(id))
            throw new StubServer.ApiError(BAD_TICKET, "invalid ticket");
        return accounts.get(id);
    }

    /** A fresh six-digit code, kept as sent to the phone or account key. */
    public String sendCode(String key) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(key, code);
        sentAt.put(key, System.currentTimeMillis());
        return code;
    }

    /** 0 when code is the one sent to key (it is then used up), 408 when it is older than three minutes, else 400. */
    public int checkCode(String key, String code) {
        if (code == null || !code.equals(sentCodes.get(key))) return 400;
        sentCodes.remove(key);
        return System.currentTimeMillis() - sentAt.get(key) > 180_000 ? 408 : 0;
    }

    public Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (Account a : accounts.values()) if (phone.equals(text(a.profile, "phone"))) return a;
        return null;
    }

    public Account find(String id) {
        Account a = id == null ? null : accounts.get(id);
        if (a == null) throw new StubServer.ApiError(404, "no such user");
        return a;
    }

    /** A user's profile as others see it: without contact, balance and payout fields. */
    public static JsonObject publicProfile(Account a) {
        JsonObject p = a.profile.deepCopy();
        for (String k : new String[]{"email", "phone", "balance", "payoutMethod", "paypal", "bank", "bankNumber",
                "bankHolderName", "bitcoin", "eth", "eos"}) p.remove(k);
        return p;
    }

    /** A profile as viewer sees it (null: a guest), with the latest review: flags 1 = viewer follows them, 2 = they follow viewer. */
    public JsonObject profileFor(Account viewer, Account a) {
        JsonObject p = a == viewer ? a.profile.deepCopy() : publicProfile(a);
        List<JsonObject> reviews = receivedReviews(a);
        if (!reviews.isEmpty()) p.add("reviews", StubServer.GSON.toJsonTree(reviews.subList(0, 1)));
        if (viewer == null || a == viewer) return p;
        long f = a.flags() & ~3L;
        if (follows.getOrDefault(viewer.id, new HashSet<>()).contains(a.id)) f |= 1;
        if (follows.getOrDefault(a.id, new HashSet<>()).contains(viewer.id)) f |= 2;
        p.addProperty("flags", f);
        p.addProperty("receiveOnlinePush", onlinePush.getOrDefault(viewer.id, new HashMap<>()).getOrDefault(a.id, 0));
        return p;
    }

    /** The reviews written after calls (PeopleApi's write_review). */
    public final List<JsonObject> reviews = new ArrayList<>();

    /** The reviews a user received, newest first, as ReviewData's fields with the writer's profile. */
    public List<JsonObject> receivedReviews(Account a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : reviews)
            if (a.id.equals(text(v, "recipientId"))) {
                JsonObject w = find(text(v, "writerId")).profile, o = v.deepCopy();
                o.add("writerProfile", StubServer.obj("name", text(w, "name"), "id", text(w, "id"), "type", w.get("type"), "profilePhotoUrl", text(w, "profileImg")));
                l.add(0, o);
            }
        return l;
    }

    static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String sha256Base64(String s) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
