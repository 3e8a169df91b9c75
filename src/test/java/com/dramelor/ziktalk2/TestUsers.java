/*
 * Helpers shared by the UI and network tests. user creates an account on the StubServer with a
 * counter-made address, a fixed password and the given balance. logIn copies that account's ticket
 * and profile into G, as a finished login leaves them. The text helpers read or search TextViews
 * in a view tree.
 */
package com.dramelor.ziktalk2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;

/** Accounts on the stand-in server, a session in the app, and lookups on screens. */
public final class TestUsers {
    public static Account user(StubServer s, String name, double balance) {
        Account a = s.store.createAccount(TestServer.unique("user") + "@example.com", "secret1", name);
        a.setBalance(balance);
        return a;
    }

    /** The app holds the account's session, as after logging in. */
    public static void logIn(StubServer s, Account a) {
        // The ticket is issued by the same store that will later check it, so requests the app
        // makes with it are accepted.
        G.setTicket(s.store.issueTicket(a));
        G.INSTANCE.setUserProfile(G.INSTANCE.getGson().fromJson(a.profile, UserProfileData.class));
    }

    public static String text(View root, int id) {
        // The cast throws ClassCastException if the id is not a TextView, and the call throws
        // NullPointerException if the id is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first view under root showing this text. */
    public static View withText(View root, String text) {
        return withText(root, text, false);
    }

    /** The same, with visibleOnly among the views shown only. */
    public static View withText(View root, String text, boolean visibleOnly) {
        // With visibleOnly, a view that is not VISIBLE is skipped together with its whole subtree.
        if (visibleOnly && root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters with any CharSequence, so styled text still matches
        // plain text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text, visibleOnly);
                if (v != null) return v;
            }
        return null;
    }
}
