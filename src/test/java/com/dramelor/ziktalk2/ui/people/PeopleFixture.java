/*
 * Static helpers for the People and profile tests: creating users on the server and logging in as
 * one, sending requests as another user over real HTTP, waiting on the main looper while replies
 * arrive from other threads, and searching view trees. A test usually calls user(...) a few times,
 * then logIn, opens a screen, and calls await with withText or find until the rows appear. Every
 * touch of the store happens inside synchronized blocks on it, the same lock tests hold to keep
 * the server from answering. The app side is global state in G, so logIn and logOut replace it
 * wholesale.
 */
package com.dramelor.ziktalk2.ui.people;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.people.created.PeopleView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Users on the stand-in server, a logged-in app, other users' calls, and what a screen shows. */
public final class PeopleFixture {
    /**
     * Only static members; no instances.
     */
    private PeopleFixture() { }

    /** Home's People tab, opened as a user taps it: its list. */
    public static RecyclerView peoplePage() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab click.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click goes to the inner R.id.button of the tab view, where the tab's listener sits.
        home.findViewById(R.id.view_tabbar_button_people).findViewById(R.id.button).performClick();
        // The recycler is found inside the PeopleView the tab shows; without a PeopleView, find
        // returns null and this throws.
        return find(home.getWindow().getDecorView(), PeopleView.class).findViewById(R.id.view_people_recycler);
    }

    /** A user with these languages ("en/5,ko/3") and online status (type 5 is a tutor). */
    public static Account user(StubServer s, String name, String langs, String learnLangs, int online, int type) {
        synchronized (s.store) {
            // The email is unique, and the rest are key/value pairs for the stored profile.
            return s.store.create(StubServer.obj("name", name, "email", TestServer.unique("p") + "@example.com", "langs", langs,
                    "learnLangs", learnLangs, "online", online, "type", type));
        }
    }

    /** The app as this user after logging in: its ticket and profile. */
    public static void logIn(StubServer s, Account a) {
        synchronized (s.store) {
            G.INSTANCE.setTicket(s.store.issueTicket(a));
            // The profile is read from the account's stored JSON and passed through parse() before
            // the app gets it.
            G.INSTANCE.setUserProfile(G.INSTANCE.getGson().fromJson(a.profile, UserProfileData.class).parse());
        }
    }

    public static void logOut() {
        // An empty ticket and a null profile leave the app with no session.
        G.INSTANCE.setTicket("");
        G.INSTANCE.setUserProfile(null);
    }

    /** What another user's app sends: a JSON call to /api/v0/path with that user's ticket. */
    public static JsonObject call(StubServer s, Account as, String path, Object... kv) throws Exception {
        String ticket;
        // A fresh ticket is issued for each call, under the store's lock.
        synchronized (s.store) { ticket = s.store.issueTicket(as); }
        JsonObject body = StubServer.obj(kv);
        // id and ticket are added after the caller's pairs, so they override any same-named keys
        // in kv.
        body.addProperty("id", as.id);
        body.addProperty("ticket", ticket);
        HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/api/v0/" + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        // The reply is read as a JSON object; a non-success status makes getInputStream throw
        // instead.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Runs the main looper, with its clock moving on (layout passes and delayed posts), until the
     * condition holds; network replies come from other threads.
     */
    public static void await(BooleanSupplier condition) {
        // The ten-second limit is real time, not the looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round moves the looper's clock 20 ms, then sleeps 5 ms of real time so server
            // threads can post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // One more pass after the condition holds lets work posted by the matching update run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A language code no other test uses, so that each test's users rank first for its own viewer. */
    public static String lang() {
        return TestServer.unique("q") + "x";
    }

    /** The texts of the shown TextViews under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Subclasses such as Button count, and their text is listed before any children.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown view under root whose text is text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, and the search is depth-first, so the first match in
        // child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** The nearest view of this type that holds v (v itself included). */
    public static <T extends View> T holder(View v, Class<T> type) {
        while (v != null && !type.isInstance(v)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // With no holder of that type, v ends as null and the cast returns null.
        return type.cast(v);
    }

    /** The first view of this type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Unlike withText, this ignores visibility, and root itself is checked before its
        // children.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
