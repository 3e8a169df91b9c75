// Stand-in for the app's backend: wallet addresses, ZIK transfers and the transaction history (/api/User/...).
package com.dramelor.ziktalk2.stub.server;

import static com.dramelor.ziktalk2.stub.server.StubServer.obj;

import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer.ApiError;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Each account has a wallet address (it sends from it) and a swap address (shown to receive on);
 * both receive. PendingMainToken's amount is what the sender pays: the recipient gets it less
 * FEE. Error codes (err_code, result false): 1 = not the sender's wallet, 2 = unknown address,
 * 3 = amount not above the fee or over the balance; a bad ticket is Store.BAD_TICKET.
 */
public final class WalletApi {
    /** SendZikAmountDialogView's fixed fee. */
    static final int FEE = 1000;
    /** RewardType.TREND: every type. */
    static final int ALL = -1;
    static final int TRANSFER = 0;

    private WalletApi() { }

    static void install(StubServer s) {
        Store st = s.store;

        s.on("/api/User/MainAddress", r -> {
            Account a = st.auth(r.str("id"), r.str("ticket"));
            return obj("swap_address", address("swap", a), "swap_address_base64_image", null,
                    "wallet_address", address("wallet", a), "result", true, "err_code", 0, "err_msg", null);
        });

        s.on("/api/User/ValidateAddress", r -> {
            if (!st.tickets.containsKey(r.str("ticket"))) throw new ApiError(Store.BAD_TICKET, "invalid ticket");
            return obj("result", owner(st, r.str("address")) != null, "err_code", 0, "err_msg", null);
        });

        s.on("/api/User/PendingMainToken", r -> {
            Account from = st.auth(r.str("fromId"), r.str("from_ticket")), to = owner(st, r.str("toWallet"));
            int paid = r.num("amount", 0);
            if (!address("wallet", from).equals(r.str("fromWallet"))) throw new ApiError(1, "not the sender's wallet");
            if (to == null) throw new ApiError(2, "unknown address");
            if (paid <= FEE || paid > from.balance()) throw new ApiError(3, "amount over the balance");
            from.setBalance(from.balance() - paid);
            to.setBalance(to.balance() + paid - FEE);
            JsonObject t = record(st, TRANSFER, "Send ZIK", from, to, paid - FEE);
            t.addProperty("from_wallet", r.str("fromWallet"));
            t.addProperty("to_wallet", r.str("toWallet"));
            return obj("txHash", t.get("txId"), "transaction_url", null, "result", true, "err_code", 0, "err_msg", null);
        });

        // The latest few, newest first
        s.on("/api/User/SummaryTransaction", r -> {
            List<JsonObject> l = history(st, st.auth(r.str("id"), r.str("ticket")), ALL);
            return obj("list", l.subList(0, Math.min(5, l.size())), "count", l.size(), "result", true, "msg", null);
        });

        // Pages of 10 from 1, newest first; count is the total
        s.on("/api/User/TransactionHistory", r -> {
            List<JsonObject> l = history(st, st.auth(r.str("id"), r.str("ticket")), r.num("reward_type", ALL));
            int from = Math.min(l.size(), (Math.max(1, r.num("page", 1)) - 1) * 10);
            return obj("list", l.subList(from, Math.min(l.size(), from + 10)), "count", l.size(), "result", true, "msg", null);
        });
    }

    /** An address of the account's, made from its id: kind "wallet" or "swap". */
    public static String address(String kind, Account a) {
        return String.format("0x%064x", new BigInteger(1, Base64.getDecoder().decode(Store.sha256Base64(kind + a.id)))).substring(0, 42);
    }

    static Account owner(Store st, String address) {
        for (Account a : st.accounts.values())
            if (address("wallet", a).equals(address) || address("swap", a).equals(address)) return a;
        return null;
    }

    /** Adds a transaction to both parties' histories (from is null for the app's own rewards). */
    public static JsonObject record(Store st, int rewardType, String name, Account from, Account to, double amount) {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        JsonObject t = obj("reward_type", rewardType, "reward_type_eng_name", name,
                "from_id", from == null ? null : from.id, "from_name", from == null ? name : Store.text(from.profile, "name"),
                "to_id", to.id, "to_name", Store.text(to.profile, "name"), "send_type", rewardType, "amount", amount,
                "txId", UUID.randomUUID().toString().replace("-", ""), "txUuid", UUID.randomUUID().toString(),
                "txStatus", "done", "createAt", now, "updateAt", now);
        st.transactions.add(t);
        return t;
    }

    private static List<JsonObject> history(Store st, Account a, int rewardType) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : st.transactions)
            if ((a.id.equals(Store.text(t, "from_id")) || a.id.equals(Store.text(t, "to_id")))
                    && (rewardType == ALL || rewardType == t.get("reward_type").getAsInt())) l.add(0, t);
        return l;
    }
}
