// Stand-in for the app's backend: start, log-in and register endpoints.
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.google.gson.JsonObject;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Error codes are the ones the app's callers compare: login2 1 = wrong email or password,
 * 2 = deregistered (restore offered); register2 5 = device already has an account (any other
 * non-zero shows the blocked-device dialog: 3 email taken, 4 device blocked, 400 missing fields);
 * login_with_google2 404 = no such account (registration starts); a bad ticket is Store.BAD_TICKET.
 */
final class AccountApi {
    private AccountApi() { }

    static void install(StubServer s) {
        Store st = s.store;

        // VersionCheckActivity: availability, then the version check
        s.on("/api/Health/Index", r -> obj("result", true));
        s.on("/api/Version/CheckVersion", r -> obj("forceUpdate", older(r.str("version_name"), st.minVersion),
                "result", true, "err_code", 0, "err_msg", null));

        s.on("/api/v0/launch", r -> {
            if (r.str("id") != null) {
                Account a = st.auth(r.str("id"), r.str("ticket"));
                for (String k : new String[]{"appVersion", "os", "deviceModel", "deviceLang", "deviceId", "tzLong", "tzShort"})
                    if (r.str(k) != null) a.device.addProperty(k, r.str(k));
                if (r.str("tzOffset") != null) a.profile.addProperty("timeZoneOffset", r.num("tzOffset", 0));
            }
            return obj("error", 0, "frl", false);
        });

        s.on("/api/v0/get_referral_info", r -> {
            Account a = r.str("id") == null ? null : st.auth(r.str("id"), r.str("ticket"));
            JsonObject o = obj("error", 0, "steps", PeopleApi.REFERRAL_STEPS, "stepsReward", PeopleApi.REFERRAL_STEPS_REWARD,
                    "reward", PeopleApi.REFERRAL_REWARD, "rewardFriend", PeopleApi.REFERRAL_REWARD_FRIEND, "msgType", "text",
                    "msg", "Let's talk on ZikTalk: {URL}",
                    "referredPhones", a == null ? new String[0] : a.referredPhones);
            if (a != null) {
                o.addProperty("code", a.referralCode);
                o.addProperty("url", s.url() + "/invite?code=" + a.referralCode);
            }
            return o;
        });

        // Registering step: a taken email is any non-zero error
        s.on("/api/v0/check_email_existence", r -> obj("error", st.byEmail(r.str("value")) != null ? 1 : 0));

        // The salt of the account with this email; a fresh one for "" (registering) or an unknown
        // email, so that the login that follows fails as a wrong password would.
        s.on("/api/v0/get_salt", r -> {
            Account a = st.byEmail(r.str("value"));
            return obj("error", 0, "value", a != null && a.salt != null ? a.salt : BCrypt.gensalt());
        });

        s.on("/api/v0/login2", r -> {
            Account a = st.byEmail(r.str("email"));
            if (a == null || a.password == null || !a.password.equals(r.str("pass"))) return obj("error", 1);
            return loggedIn(st, a);
        });

        s.on("/api/v0/login_with_google2", r -> {
            String token = r.str("value");
            for (Account a : st.accounts.values())
                if (token != null && "google".equals(Store.text(a.profile, "registerType")) && token.equals(a.extToken))
                    return loggedIn(st, a);
            return obj("error", 404);
        });

        // KeyValueBytes upload: optional "img" part, then "json" (RegisterData)
        s.on("/api/v0/register2", r -> {
            String type = r.str("registerType") == null ? "email" : r.str("registerType");
            boolean google = "google".equals(type);
            String email = r.str("email"), device = r.str("deviceId");
            if (google ? r.str("extId") == null : email == null || email.isEmpty() || r.str("password") == null || r.str("salt") == null)
                throw new ApiError(400, "missing fields");
            if (device != null && st.blockedDevices.contains(device)) throw new ApiError(4, "device blocked");
            if (st.byDevice(device) != null) throw new ApiError(5, "device already has an account");
            if (st.byEmail(email) != null) throw new ApiError(3, "email taken");
            for (Account o : st.accounts.values()) if (google && r.str("extId").equals(o.extId)) throw new ApiError(3, "account taken");

            JsonObject p = obj("email", email, "name", r.str("name"), "foreignName", r.str("foreignName"),
                    "registerType", type, "city", r.str("city"), "country", r.str("country"),
                    "timeZoneOffset", r.num("tzOffset", 0));
            if (r.str("nativeLanguage") != null) p.addProperty("langs", r.str("nativeLanguage") + "/5");
            if (r.str("learningLanguage") != null)
                p.addProperty("learnLangs", r.str("learningLanguage") + "/" + r.num("learningLanguageLevel", 3));
            if (r.str("phoneNumber") != null && !r.str("phoneNumber").isEmpty())
                p.addProperty("phone", "+" + r.str("phoneCode") + "-" + r.str("phoneNumber"));
            if (r.parts.containsKey("img")) {
                String url = s.putFile(r.parts.get("img"), "jpg");
                p.addProperty("profileImg", url);
                p.addProperty("profileImgOrig", url);
            }
            Account a = st.create(p);
            a.password = r.str("password");
            a.salt = r.str("salt");
            a.extId = r.str("extId");
            a.extToken = r.str("extToken");
            a.deviceId = device;
            a.referredBy = r.str("referral");
            return loggedIn(st, a);
        });

        s.on("/api/v0/get_self_profile2", r -> obj("error", 0, "profile", st.auth(r.str("id"), r.str("ticket")).profile));

        // Guests ask without id and ticket; own profile in full, others without private fields
        s.on("/api/v0/get_user_profile", r -> {
            Account me = r.str("id") == null ? null : st.auth(r.str("id"), r.str("ticket"));
            Account other = st.find(r.str("otherId"));
            return obj("error", 0, "profile", st.profileFor(me, other));
        });

        s.on("/api/User/AfterLogin", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            for (String k : new String[]{"timezone_id", "phone_type", "udid"})
                if (r.str(k) != null) a.device.addProperty(k, r.str(k));
            return obj("result", true, "err_code", 0, "err_msg", null);
        });

        s.on("/api/User/Balance", r -> obj("balance", st.auth(r.str("id"), r.str("ticket")).balance(),
                "result", true, "err_code", 0, "err_msg", null));
        installMore(s);
    }

    /**
     * Phone verification, finding an account and resetting or changing its password, deregistering,
     * logging out, the device's referral code, follow recommendations and photo uploads. Codes go to
     * Store.sentCodes (what the SMS or mail would carry). request_phone_verification_code: 1 = more
     * than five codes for the phone, 2 = the phone belongs to an account; verify_phone and
     * get_salt_for_password_reset: 400 = wrong code, 408 = expired; request_password_reset_code:
     * 1 = more than five codes, 3 = the account has no such address; change_password: 1 = wrong
     * current password.
     */
    static void installMore(StubServer s) {
        Store st = s.store;

        // LaunchActivity asks for the rate of the device's currency (units per US dollar)
        s.on("/api/v0/get_exchange_rate", r -> {
            Double rate = st.exchangeRates.get(r.str("value"));
            return rate == null ? obj("error", 404) : obj("error", 0, "value", rate);
        });

        s.on("/api/v0/request_phone_verification_code", r -> {
            String phone = r.str("value");
            if (st.byPhone(phone) != null) return obj("error", 2);
            if (st.codeRequests.merge(phone, 1, Integer::sum) > 5) return obj("error", 1);
            st.sendCode(phone);
            return obj("error", 0);
        });

        s.on("/api/v0/verify_phone", r -> {
            int error = st.checkCode(r.str("phone"), r.str("code"));
            if (error == 0) st.verifiedPhones.add(r.str("phone"));
            return obj("error", error);
        });

        s.on("/api/v0/find_account", r -> {
            String v = r.str("value") == null ? "" : r.str("value").trim();
            java.util.List<JsonObject> found = new java.util.ArrayList<>();
            for (Account a : st.accounts.values()) {
                String phone = Store.text(a.profile, "phone");
                if (v.isEmpty() || !(v.equalsIgnoreCase(a.email()) || v.equals(phone) || phone != null && phone.endsWith("-" + v))) continue;
                found.add(obj("id", a.id, "name", Store.text(a.profile, "name"), "email", a.email(), "phone", phone,
                        "registerType", Store.text(a.profile, "registerType"), "profileImage", Store.text(a.profile, "profileImg")));
            }
            return obj("error", 0, "value", found);
        });

        s.on("/api/v0/request_password_reset_code", r -> {
            Account a = st.find(r.str("id"));
            int mode = r.num("mode", 0);
            String to = mode == 1 ? a.email() : mode == 2 ? Store.text(a.profile, "phone") : null;
            if (to == null || to.isEmpty()) return obj("error", 3);
            if (st.codeRequests.merge("reset:" + a.id, 1, Integer::sum) > 5) return obj("error", 1);
            st.sendCode("reset:" + a.id);
            return obj("error", 0);
        });

        // The right code grants a salt; only a reset with that salt is accepted
        s.on("/api/v0/get_salt_for_password_reset", r -> {
            Account a = st.find(r.str("id"));
            int error = st.checkCode("reset:" + a.id, r.str("value"));
            if (error != 0) return obj("error", error);
            a.pendingSalt = BCrypt.gensalt();
            return obj("error", 0, "value", a.pendingSalt);
        });

        s.on("/api/v0/reset_password2", r -> {
            Account a = st.find(r.str("id"));
            if (a.pendingSalt == null || !a.pendingSalt.equals(r.str("salt")) || r.str("pass") == null) return obj("error", 403);
            a.password = r.str("pass");
            a.salt = a.pendingSalt;
            a.pendingSalt = null;
            return loggedIn(st, a);
        });

        s.on("/api/v0/get_salt_for_password_change", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            if (a.salt == null) return obj("error", 3);
            a.pendingSalt = BCrypt.gensalt();
            return obj("error", 0, "salt", a.salt, "pendingSalt", a.pendingSalt);
        });

        s.on("/api/v0/change_password", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            if (a.password == null || !a.password.equals(r.str("passOrig"))) return obj("error", 1);
            if (a.pendingSalt == null || !a.pendingSalt.equals(r.str("pendingSalt")) || r.str("passNew") == null) return obj("error", 403);
            a.password = r.str("passNew");
            a.salt = a.pendingSalt;
            a.pendingSalt = null;
            return obj("error", 0);
        });

        s.on("/api/v0/deregister", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            a.setFlag(Store.FLAG_DEREGISTERED, true);
            a.deregisterReason = r.str("msg");
            return obj("error", 0);
        });

        s.on("/api/v0/cancel_deregister", r -> {
            st.auth(r.str("id"), r.str("ticket")).setFlag(Store.FLAG_DEREGISTERED, false);
            return obj("error", 0);
        });

        // The push token of the device the session runs on
        s.on("/api/v0/fcm_registered", r -> {
            st.auth(r.str("id"), r.str("ticket")).device.addProperty("pushToken", r.str("token"));
            return obj("error", 0);
        });

        s.on("/api/v0/logout", r -> {
            st.auth(r.str("id"), r.str("ticket"));
            st.tickets.remove(r.str("ticket"));
            return obj("error", 0);
        });

        s.on("/api/v0/get_referral_code2", r -> {
            String code = st.deviceReferrals.get(r.str("deviceId"));
            if (code == null) code = st.deviceReferrals.get(r.str("deviceId2"));
            return code == null ? obj("error", 404) : obj("error", 0, "code", code);
        });

        s.on("/api/User/RecommendTransaction", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            String code = r.str("refer_code");
            for (Account o : st.accounts.values())
                if (o != a && o.referralCode.equals(code)) {
                    a.referredBy = code;
                    return obj("result", true, "err_code", 0, "err_msg", null);
                }
            throw new ApiError(404, "no such referral code");
        });

        // Others who speak what I learn, or learn what I speak
        s.on("/api/v0/get_follow_recommendations", r -> {
            Account me = st.auth(r.str("id"), r.str("ticket"));
            java.util.List<JsonObject> out = new java.util.ArrayList<>();
            for (Account o : st.accounts.values()) {
                if (o == me || (o.flags() & Store.FLAG_DEREGISTERED) != 0 || out.size() >= r.num("count", 20)) continue;
                if (shares(Store.text(o.profile, "langs"), r.str("learnLangs")) || shares(Store.text(o.profile, "learnLangs"), r.str("langs")))
                    out.add(Store.publicProfile(o));
            }
            return obj("error", 0, "profiles", out);
        });

        // KeyValueBytes uploads: "img", then "json" (id and ticket); the answer is the photo's URL
        for (String kind : new String[]{"profile", "main"})
            s.on("/api/v0/update_" + kind + "_image", r -> {
                Account a = st.auth(r.str("id"), r.str("ticket"));
                if (!r.parts.containsKey("img")) return obj("error", 400);
                String url = s.putFile(r.parts.get("img"), "jpg");
                a.profile.addProperty(kind + "Img", url);
                if (kind.equals("profile")) a.profile.addProperty("profileImgOrig", url);
                return obj("error", 0, "value", url);
            });
    }

    /** Whether two "code/level,code/level" lists name a common language. */
    private static boolean shares(String langs, String others) {
        if (langs == null || others == null) return false;
        for (String l : langs.split(","))
            for (String o : others.split(","))
                if (!l.isEmpty() && l.split("/")[0].equals(o.split("/")[0])) return true;
        return false;
    }

    /** A new ticket with the profile; error 2 when the account is deregistered. */
    private static JsonObject loggedIn(Store st, Account a) {
        int error = (a.flags() & Store.FLAG_DEREGISTERED) != 0 ? 2 : 0;
        return obj("error", error, "profile", a.profile, "ticket", st.issueTicket(a));
    }

    /** Compares dotted version names number by number: "1.9" is older than "1.10". */
    static boolean older(String version, String min) {
        String[] v = version == null ? new String[0] : version.split("\\D+"), m = min.split("\\D+");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            long a = i < v.length && !v[i].isEmpty() ? Long.parseLong(v[i]) : 0, b = i < m.length && !m[i].isEmpty() ? Long.parseLong(m[i]) : 0;
            if (a != b) return a < b;
        }
        return false;
    }
}
