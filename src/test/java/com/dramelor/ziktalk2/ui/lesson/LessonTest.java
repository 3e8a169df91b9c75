/*
 * Walks from Home's People tab through the lesson list into a lesson's page, then checks the
 * page's content URL, its tutor list, the periodic online-status poll and the login prompt shown
 * to guests. The system doesn't launch these screens here; next() takes the intent each screen
 * started and builds the matching activity by hand. That means every step must click something
 * that starts an activity before next() is called. The login state is set on the shared server
 * before Home is built, so Home starts as that user or as a guest.
 */
package com.dramelor.ziktalk2.ui.lesson;

import static com.dramelor.ziktalk2.ui.people.PeopleFixture.await;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.find;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.holder;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.lang;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.logIn;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.logOut;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.user;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.lesson.detail.LessonDetailActivity;
import com.dramelor.ziktalk2.ui.lesson.detail.LessonDetailTutorItemView;
import com.dramelor.ziktalk2.ui.lesson.list.LessonListActivity;
import com.dramelor.ziktalk2.ui.lesson.list.LessonListItemView;
import com.dramelor.ziktalk2.ui.people.created.cells.PeopleLessonView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lessons: from the People page's lesson cell to the list, then a lesson's page and its tutors. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    private final StubServer s = TestServer.get();

    private static Activity next(Activity from) {
        // getNextStartedActivity consumes the intent that was started, so every call needs a new
        // start first.
        Intent i = shadowOf(from).getNextStartedActivity();
        // Any intent other than one for LessonListActivity is built as LessonDetailActivity, which
        // suits only the two steps of openLesson.
        Class<? extends Activity> type = i.getComponent().getClassName().equals(LessonListActivity.class.getName())
                ? LessonListActivity.class : LessonDetailActivity.class;
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Home, People tab, "all lessons", then the lesson with this title. */
    private LessonDetailActivity openLesson(String title) {
        // Home is built directly, so it starts with whatever login state the test set before
        // calling openLesson.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.view_tabbar_button_people).findViewById(R.id.button).performClick();
        // The lesson cell appears once the People page has loaded, so the test waits for it before
        // clicking.
        await(() -> find(home.getWindow().getDecorView(), PeopleLessonView.class) != null);
        find(home.getWindow().getDecorView(), PeopleLessonView.class).findViewById(R.id.uiImageBGAll).performClick();
        Activity list = next(home);
        RecyclerView rv = list.findViewById(R.id.view_lesson_list_list);
        await(() -> withText(rv, title) != null);
        // A row is opened by its background button, not by the row itself.
        holder(withText(rv, title), LessonListItemView.class).findViewById(R.id.view_lesson_item_button_background).performClick();
        return (LessonDetailActivity) next(list);
    }

    @Test
    public void aLessonOpensItsPageAndListsTutorsOfTheLanguage() {
        // The user and the tutor share language l, so the tutor should appear on the lesson's
        // page.
        String l = lang(), tutor = TestServer.unique("Tutor");
        logIn(s, user(s, TestServer.unique("Me"), "en/5", l + "/2", 0, 0));
        Account t = user(s, tutor, l + "/5", "en/2", 1, 5);
        LessonDetailActivity a = openLesson("Greetings");
        assertEquals("Greetings", ((TextView) a.findViewById(R.id.bartenderView).findViewById(R.id.uiTitle)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> withText(rv, tutor) != null);
        WebView page = rv.findViewById(R.id.uiLessonContent);
        // The lesson content loads from the server's lesson path with a session parameter
        // attached.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(s.url() + "/lesson/greetings?session="));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the first poll
        // The profile is changed only once no request is in flight and the last answer is more
        // than 300 ms old, so no response can race the change.
        TestServer.waitFor(() -> s.busy.get() == 0 && System.currentTimeMillis() - s.lastAnswer > 300);
        // Server threads use the store, so the change is made while holding its lock.
        synchronized (s.store) { t.profile.addProperty("online", 0); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next poll shows the tutor gone offline
        // The cache holds a Byte per user id, and boxing 0 makes equals compare value to value.
        await(() -> Byte.valueOf((byte) 0).equals(G.INSTANCE.getCacheManager().getOnlineStatusCache().get(t.id)));
    }

    @Test
    public void aGuestWhoCallsATutorIsAskedToLogIn() {
        user(s, TestServer.unique("Tutor"), "ko/5", "en/2", 1, 5);
        // Logging out after the tutor is created makes Home open as a guest.
        logOut();
        LessonDetailActivity a = openLesson("Lesson of the day");
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        await(() -> find(rv, LessonDetailTutorItemView.class) != null);
        find(rv, LessonDetailTutorItemView.class).findViewById(R.id.view_lesson_detail_tutor_item_button_call).performClick();
        // For a guest, the call button shows the please-login toast instead of calling.
        assertEquals(a.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
    }
}
