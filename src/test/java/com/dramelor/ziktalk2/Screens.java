package com.dramelor.ziktalk2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelor.ziktalk2.stub.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would under Robolectric: it creates the activities the app starts (one
 * task, newest on top), finishes them, hands results back to the activity that asked, and waits
 * until the stand-in server and the main looper are quiet. Intents for other apps (the gallery,
 * the store) wait in {@link #outside} for a test to answer them.
 */
public final class Screens {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry requester;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry requester) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Intents no activity of this app answers, with the activity that sent them (null: no result asked). */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Activity> outsideFrom = new ArrayList<>();
    public final StubServer server = TestServer.running();
    private static final List<Screens> running = new ArrayList<>();

    private Screens() {
        running.add(this);
    }

    /** Destroys what the test left open, so that no screen of one test reacts to events of the next. */
    static void closeAll() {
        for (Screens s : running)
            for (int i = s.stack.size() - 1; i >= 0; i--)
                try {
                    s.stack.get(i).controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already finished or destroyed
                }
        running.clear();
    }

    /** Starts the manifest's launcher activity, as the home screen does, and waits for it to settle. */
    public static Screens launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts one screen by its intent (for screens nothing in the app leads to) and settles. */
    public static Screens start(Intent intent) {
        Screens s = new Screens();
        shadowInstrumentation().clearNextStartedActivities();
        s.open(intent, null);
        s.settle();
        return s;
    }

    private static ShadowApplication shadowInstrumentation() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        return (T) (v != null ? v : current().findViewById(id));
    }

    public Screens click(int id) {
        View v = view(id);
        if (v == null) throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id) + " on " + current());
        v.performClick();
        return settle();
    }

    /** Clicks the visible view showing this text (for buttons the code never looks up). */
    public Screens clickText(String text) {
        View v = TestUsers.withText(current().getWindow().getDecorView(), text, true);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + current());
        v.performClick();
        return settle();
    }

    /** Clicks the row of a list that shows this text. */
    public Screens clickRow(int listId, String text) {
        android.widget.ListView list = view(listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestUsers.withText(row, text, true) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return settle();
            }
        }
        throw new AssertionError("no row \"" + text + "\" on " + current());
    }

    public Screens type(int id, String text) {
        TextView v = view(id);
        v.setText(text);
        return settle();
    }

    /** The dialog on screen, if any. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the last intent sent to another app (the gallery...) with this result. */
    public Screens answer(int resultCode, Intent data) {
        Intent request = outside.remove(outside.size() - 1);
        Activity from = outsideFrom.remove(outsideFrom.size() - 1);
        shadowOf(from).receiveResult(request, resultCode, data);
        return settle();
    }

    /** Presses back on the top screen. */
    public Screens back() {
        current().onBackPressed();
        return settle();
    }

    /** Recreates the top screen with its saved state, as turning the device does. */
    public Screens recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        return settle();
    }

    /** Until nothing changes for a while: the main looper idle, no request open, no activity to start or finish. */
    public Screens settle() {
        long end = System.currentTimeMillis() + 20_000, quiet = System.currentTimeMillis();
        while (true) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (step() || ran) quiet = System.currentTimeMillis();
            long now = System.currentTimeMillis();
            if (server.busy.get() == 0 && now - server.lastAnswer > 500 && now - quiet > 600) return this;
            if (now > end) throw new AssertionError("the app did not settle");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Finishes what the app finished, then opens what it started; true when anything changed. */
    private boolean step() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.controller.get().isFinishing()) continue;
            Activity a = e.controller.get();
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            e.controller.pause().stop().destroy();
            if (e.requester != null && stack.contains(e.requester))
                shadowOf(e.requester.controller.get()).receiveResult(e.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            if (top && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
            changed = true;
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowInstrumentation().getNextStartedActivityForResult()) != null) {
            shadowInstrumentation().getNextStartedActivity();
            Entry requester = next.requestCode >= 0 && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            open(next.intent, requester);
            changed = true;
        }
        return changed;
    }

    private void open(Intent intent, Entry requester) {
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (r != null && r.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) cls = r.activityInfo.name;
        }
        if (cls == null) {
            outside.add(intent);
            outsideFrom.add(requester == null ? null : requester.controller.get());
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).controller.pause().stop().destroy();
            stack.clear();
            requester = null;
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
            stack.add(new Entry(c, intent, requester));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts on screen (the dialog's first when one is up), one per line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), sb);
        collect(current().getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
