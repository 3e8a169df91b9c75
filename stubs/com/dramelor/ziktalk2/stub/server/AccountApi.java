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
                o.addProperty("url", s.url() + "/invite/" + a.referralCode);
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
