// Stand-in for the app's backend: shop, in-app billing validation, subscriptions, coupons, banks, payouts and the web payment pages (Iamport's and PayPal's, which answer unpaid).
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.UUID;

/**
 * The catalogue (gem items, subscription products, coupons, banks, PayPal's return page) is
 * shop.json beside this file, read from the project root. Error codes the app checks:
 * use_coupon2 1 unknown, 2 already used, 3 expired, 4 same kind used; subscription changes 1 =
 * limit reached or not allowed now, 2 = no day chosen; request_payout2 1 = over the payable
 * earnings, 2 = under $20, 3 = no payout account; iab_validate_consume2 1 = unknown product,
 * 2 = payload not issued to the user; 404 = no such subscription or order, 400 = bad value.
 * Web orders and PayPal checkouts stay unpaid; only payOrder / payPaypal (a test's own call, as
 * the payment company confirming) pay them.
 */
public final class ShopApi {
    private static final long DAY = 86400;
    private static JsonObject data;

    private ShopApi() { }

    static synchronized JsonObject data() {
        if (data == null) try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/com/dramelor/ziktalk2/stub/server/shop.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) { throw new IllegalStateException(e); }
        return data;
    }

    static void install(StubServer s) {
        Store st = s.store;
        JsonArray subIds = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("subscriptions")) subIds.add(e.getAsJsonObject().get("itemId"));

        s.on("/api/v0/get_shop", r -> {
            if (r.str("id") != null && !r.str("id").isEmpty()) st.auth(r.str("id"), r.str("ticket"));
            return value(obj("subscriptions", obj("itemIds", subIds), "items", data().get("items"), "inAppMax", 100.0, "flags", 0));
        });

        s.on("/api/v0/iab_issue_payload", r -> {
            String payload = UUID.randomUUID().toString();
            st.payloads.put(payload, st.auth(r.str("id"), r.str("ticket")).id);
            return value(payload);
        });

        // Play's signature can't be checked here (no Play key); the payload must be one this user was issued
        s.on("/api/v0/iab_validate_consume2", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            JsonObject p = JsonParser.parseString(r.str("json")).getAsJsonObject();
            JsonObject item = item("androidId", Store.text(p, "productId"));
            if (!a.id.equals(st.payloads.get(Store.text(p, "developerPayload")))) throw new ApiError(2, "payload not issued");
            st.payloads.remove(Store.text(p, "developerPayload"));
            double amount = credit(a, item);
            return obj("error", 0, "amount", amount, "kind", "balance", "profile", a.profile);
        });

        s.on("/api/v0/get_subscriptions", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            JsonArray l = new JsonArray();
            for (JsonObject o : st.subscriptions) if (a.id.equals(Store.text(o, "owner"))) l.add(o);
            return value(l);
        });

        s.on("/api/v0/subscription_init", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            JsonObject o = subscription(st, a, r.str("subscriptionId"));
            if (r.str("days") == null || !r.str("days").contains("1")) throw new ApiError(2, "no day chosen");
            o.addProperty("days", r.str("days"));
            o.addProperty("chargeTime", r.str("time"));
            o.addProperty("initialized", true);
            if (Boolean.parseBoolean(r.str("getNow"))) advance(a, o);
            return obj("error", 0, "subscription", o, "profile", a.profile);
        });

        s.on("/api/v0/subscription_change_days", r -> {
            JsonObject o = change(st, r, "cumulativeChangeDays", "maxChangeDays");
            if (!r.str("v").contains("1")) throw new ApiError(2, "no day chosen");
            o.addProperty("days", r.str("v"));
            return value(count(o, "cumulativeChangeDays"));
        });

        s.on("/api/v0/subscription_change_time", r -> {
            JsonObject o = change(st, r, "cumulativeTimeChanges", "maxTimeChanges");
            o.addProperty("chargeTime", r.str("v"));
            return value(count(o, "cumulativeTimeChanges"));
        });

        // Holding moves the expiry by the days held
        s.on("/api/v0/subscription_hold", r -> {
            JsonObject o = change(st, r, "cumulativeHolds", "maxHolds");
            long now = System.currentTimeMillis() / 1000, days = r.num("v", 7);
            o.addProperty("holdDateUnixSeconds", now + days * DAY);
            o.addProperty("expiryDateUnixSeconds", o.get("expiryDateUnixSeconds").getAsLong() + days * DAY);
            return value(count(o, "cumulativeHolds"));
        });

        s.on("/api/v0/subscription_cancel_hold", r -> {
            JsonObject o = subscription(st, st.auth(r.str("id"), r.str("ticket")), r.str("otherId"));
            if (!o.has("holdDateUnixSeconds")) throw new ApiError(1, "not on hold");
            long left = Math.max(0, o.remove("holdDateUnixSeconds").getAsLong() - System.currentTimeMillis() / 1000);
            o.addProperty("expiryDateUnixSeconds", o.get("expiryDateUnixSeconds").getAsLong() - left);
            return value(o);
        });

        // An advance charges the next lesson's gems now
        s.on("/api/v0/subscription_advance", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            JsonObject o = subscription(st, a, r.str("otherId"));
            if (o.has("holdDateUnixSeconds") || n(o, "cumulativeAdvances") >= n(o, "maxAdvances") || n(o, "countCur") >= n(o, "countMax"))
                throw new ApiError(1, "no advance left");
            advance(a, o);
            return obj("error", 0, "subscription", o, "profile", a.profile);
        });

        s.on("/api/v0/use_coupon2", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            String code = r.str("value");
            JsonElement c = code == null ? null : data().getAsJsonObject("coupons").get(code.trim().toUpperCase());
            if (c == null) throw new ApiError(1, "no such coupon");
            JsonObject coupon = c.getAsJsonObject();
            code = code.trim().toUpperCase();
            if (coupon.has("single") && st.usedCoupons.contains(code)) throw new ApiError(2, "coupon used");
            if (LocalDate.parse(Store.text(coupon, "expires")).isBefore(LocalDate.now())) throw new ApiError(3, "coupon expired");
            if (!st.usedCoupons.add(Store.text(coupon, "kind") + ":" + a.id)) throw new ApiError(4, "kind used");
            st.usedCoupons.add(code);
            double amount = coupon.get("amount").getAsDouble();
            a.setBalance(a.balance() + amount);
            return obj("error", 0, "amount", amount, "profile", a.profile);
        });

        s.on("/api/v0/get_banks", r -> {
            st.auth(r.str("id"), r.str("ticket"));
            return obj("error", 0, "banks", data().get("banks"));
        });

        s.on("/api/v0/set_bank", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            for (String k : new String[]{"code", "number", "holderName"})
                if (r.str(k) == null || r.str(k).isEmpty()) throw new ApiError(400, "missing " + k);
            a.profile.addProperty("bank", r.str("code"));
            a.profile.addProperty("bankNumber", r.str("number"));
            a.profile.addProperty("bankHolderName", r.str("holderName"));
            return obj("error", 0);
        });

        String[][] fields = {{"set_payout_method", "payoutMethod"}, {"set_paypal_address", "paypal"},
                {"set_bitcoin_address", "bitcoin"}, {"set_eth_address", "eth"}, {"set_eos_address", "eos"}};
        for (String[] f : fields) s.on("/api/v0/" + f[0], r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            String v = r.str("value");
            if (v == null || v.isEmpty() || f[1].equals("payoutMethod") && !"paypal bitcoin eth eos bank".contains(v))
                throw new ApiError(400, "bad value");
            a.profile.addProperty(f[1], v);
            return obj("error", 0);
        });

        s.on("/api/v0/get_tutor_stats", r -> value(stats(st, st.auth(r.str("id"), r.str("ticket")))));

        // The amount is in dollars; the balance (1.0 = 100 gems = $1) and the payable earnings drop by it
        s.on("/api/v0/request_payout2", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            JsonObject stats = stats(st, a);
            double amount = Double.parseDouble(r.str("amount"));
            if (amount < 20) throw new ApiError(2, "under the minimum");
            if (amount > stats.get("payableEarnings").getAsDouble() || amount > a.balance()) throw new ApiError(1, "over the payable earnings");
            String m = Store.text(a.profile, "payoutMethod");
            if (m == null || Store.text(a.profile, "bank".equals(m) ? "bankNumber" : m) == null) throw new ApiError(3, "no payout account");
            stats.addProperty("payableEarnings", stats.get("payableEarnings").getAsDouble() - amount);
            stats.addProperty("payoutRequestedEarnings", stats.get("payoutRequestedEarnings").getAsDouble() + amount);
            a.setBalance(a.balance() - amount);
            return obj("error", 0, "profile", a.profile);
        });

        // Iamport's payment pages, as the app's server hands them out; an order stays unpaid
        s.on("/api/v0/get_buy_html", r -> page(order(st, st.auth(r.str("id"), r.str("ticket")), r.str("itemId"), r.str("method"))));
        s.on("/api/v0/subscription_get_buy_html", r -> page(order(st, st.auth(r.str("id"), r.str("ticket")), r.str("itemId"), r.str("method"))));
        s.on("/api/v0/order_complete_page", r -> {
            JsonObject o = find(st.orders, "id", r.str("imp_uid"));
            return html(o.get("paid").getAsBoolean() ? "Payment complete." : "Payment not completed.");
        });

        // PayPal's hosted checkout (form post: cmd, hosted_button_id, custom = user id)
        s.on("/cgi-bin/webscr", r -> html("PayPal checkout for " + r.str("hosted_button_id") + ": payment not completed."));
    }

    /** Iamport confirms the order as paid: gems credited or the subscription added. Returns where the page goes next. */
    public static String payOrder(StubServer s, String orderId) {
        synchronized (s.store) {
            JsonObject o = find(s.store.orders, "id", orderId);
            Account a = s.store.find(Store.text(o, "owner"));
            if (!o.get("paid").getAsBoolean()) {
                o.addProperty("paid", true);
                if (o.has("subscription")) addSubscription(s.store, a, Store.text(o, "itemId"));
                else credit(a, item("itemId", Store.text(o, "itemId")));
            }
            return s.url() + "/api/v0/order_complete_page?imp_uid=" + orderId + "&imp_success=true";
        }
    }

    /** PayPal confirms the checkout of a button for a user (its IPN): gems credited. Returns PayPal's return page. */
    public static String payPaypal(StubServer s, String buttonId, String userId) {
        synchronized (s.store) {
            credit(s.store.find(userId), item("paypalId", buttonId));
            return Store.text(data(), "paypalReturnUrl");
        }
    }

    /** A subscription of the product, bought now, not yet set up (days and time). */
    public static JsonObject addSubscription(Store st, Account a, String itemId) {
        JsonObject p = item("itemId", itemId, data().getAsJsonArray("subscriptions")), o = p.deepCopy();
        long now = System.currentTimeMillis() / 1000;
        o.remove("itemId");
        o.remove("months");
        o.remove("lessons");
        for (String k : new String[]{"countCur", "cumulativePostpones", "cumulativeTimeChanges", "cumulativeChangeDays", "cumulativeAdvances", "cumulativeHolds", "postpone"})
            o.addProperty(k, 0);
        o.addProperty("id", "S" + (st.subscriptions.size() + 1));
        o.addProperty("owner", a.id);
        o.addProperty("countMax", p.get("lessons").getAsInt());
        o.addProperty("days", "0000000");
        o.addProperty("chargeTime", "00:00");
        o.addProperty("initialized", false);
        o.addProperty("cancelled", false);
        o.addProperty("purchaseDateUnixSeconds", now);
        o.addProperty("expiryDateUnixSeconds", now + p.get("months").getAsInt() * 30 * DAY);
        st.subscriptions.add(o);
        return o;
    }

    private static JsonObject value(Object v) { return obj("error", 0, "value", v); }

    private static int n(JsonObject o, String k) { return o.get(k).getAsInt(); }

    private static JsonObject count(JsonObject o, String k) {
        o.addProperty(k, n(o, k) + 1);
        return o;
    }

    private static void advance(Account a, JsonObject o) {
        count(count(o, "countCur"), "cumulativeAdvances");
        a.setBalance(a.balance() + o.get("amount").getAsDouble());
    }

    /** The user's subscription for a change that is limited in number and not allowed while on hold. */
    private static JsonObject change(Store st, StubServer.Req r, String used, String max) {
        JsonObject o = subscription(st, st.auth(r.str("id"), r.str("ticket")), r.str("oid"));
        if (o.has("holdDateUnixSeconds") || n(o, used) >= n(o, max)) throw new ApiError(1, "limit reached");
        return o;
    }

    private static JsonObject subscription(Store st, Account a, String id) {
        JsonObject o = find(st.subscriptions, "id", id);
        if (!a.id.equals(Store.text(o, "owner"))) throw new ApiError(404, "not found");
        return o;
    }

    private static JsonObject find(Iterable<JsonObject> l, String k, String v) {
        for (JsonObject o : l) if (v != null && v.equals(Store.text(o, k))) return o;
        throw new ApiError(404, "not found");
    }

    private static JsonObject item(String k, String v) { return item(k, v, data().getAsJsonArray("items")); }

    private static JsonObject item(String k, String v, JsonArray l) {
        for (JsonElement e : l) if (v != null && v.equals(Store.text(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        throw new ApiError(1, "no such item");
    }

    private static double credit(Account a, JsonObject item) {
        double amount = item.get("amount").getAsDouble() + item.get("bonus").getAsDouble();
        a.setBalance(a.balance() + amount);
        return amount;
    }

    /** The user's tutor stats (earnings in dollars), made on first use. */
    public static JsonObject stats(Store st, Account a) {
        return st.tutorStats.computeIfAbsent(a.id, k -> obj("profileViews", 0, "videoPlays", 0, "favorited", 0, "sessions", 0,
                "sessionMinutes", 0, "responseRate", 0.0, "earnings", 0.0, "payableEarnings", 0.0, "payoutRequestedEarnings", 0.0));
    }

    private static JsonObject order(Store st, Account a, String itemId, String method) {
        boolean sub = false;
        for (JsonElement e : data().getAsJsonArray("subscriptions")) sub |= Store.text(e.getAsJsonObject(), "itemId").equals(itemId);
        if (!sub) item("itemId", itemId);
        JsonObject o = obj("id", "imp_" + (st.orders.size() + 1), "owner", a.id, "itemId", itemId, "method", method, "paid", false);
        if (sub) o.addProperty("subscription", true);
        st.orders.add(o);
        return o;
    }

    private static byte[] page(JsonObject order) {
        return html("Iamport checkout: order " + Store.text(order, "id") + ", " + Store.text(order, "itemId") + " by "
                + Store.text(order, "method") + ". Payment not completed.");
    }

    private static byte[] html(String text) {
        return ("<!DOCTYPE html><html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
