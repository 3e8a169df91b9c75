/*
 * Checks the People tab and the online-now list through PeopleFixture. Each test makes a viewer
 * who speaks a fresh language l and others who learn l, logs in, opens the screen and waits for
 * rows by name, since the lists load from the server on other threads. The speaks filter lives in
 * G.INSTANCE, so tests also assert the global value the screen leaves behind. The last test holds
 * the store's lock so the reply arrives only after the screen is destroyed.
 */
package com.dramelor.ziktalk2.ui.people;

import static com.dramelor.ziktalk2.ui.people.PeopleFixture.await;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.lang;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.logIn;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.peoplePage;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.user;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.enums.PeopleFilterSpeaks;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.people.filter.PeopleFilterOnlineActivity;
import com.dramelor.ziktalk2.ui.people.filter.PeopleFilterOnlineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The People page on Home and the online-now list. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    private final StubServer s = TestServer.get();

    @Test
    public void thePeoplePageListsUsersAndFiltersThemBySpokenLanguage() {
        // Unique names mean withText only ever matches this test's own rows.
        String l = lang(), hana = TestServer.unique("Hana"), luc = TestServer.unique("Luc");
        // The viewer speaks l and learns en, while the others learn l, so they are the viewer's
        // matches.
        Account me = user(s, TestServer.unique("Me"), l + "/5", "en/2", 0, 0);
        user(s, hana, "ko/5", l + "/2", 1, 0);
        user(s, luc, "fr/5", l + "/2", 1, 0);
        logIn(s, me);
        RecyclerView list = peoplePage();
        await(() -> withText(list, hana) != null && withText(list, luc) != null);

        // Tapping "Korean" should drop Luc, who speaks French, and keep Hana, who speaks Korean.
        withText(list, "Korean").performClick();
        await(() -> withText(list, luc) == null && withText(list, hana) != null);
        // The chosen filter is kept globally, not only on the screen.
        assertEquals(PeopleFilterSpeaks.KOREAN, G.INSTANCE.getSpeaks());
    }

    @Test
    public void aFilterOnALanguageTheUserSpeaksFallsBackToAll() {
        logIn(s, user(s, TestServer.unique("Me"), "ko/5", "en/2", 0, 0));
        // The filter is set before the page opens, so the page has to deal with a saved value on
        // load.
        G.INSTANCE.setSpeaks(PeopleFilterSpeaks.KOREAN);
        RecyclerView list = peoplePage();
        // When "English" appears, the page has loaded.
        await(() -> withText(list, "English") != null);
        // Korean is the viewer's own language, so the page resets the filter to ALL and offers no
        // Korean option.
        assertEquals(PeopleFilterSpeaks.ALL, G.INSTANCE.getSpeaks());
        assertNull(withText(list, "Korean"));
    }

    @Test
    public void theOnlineListShowsOnlyUsersOnlineNow() {
        String l = lang(), online = TestServer.unique("On"), offline = TestServer.unique("Off");
        Account me = user(s, TestServer.unique("Me"), l + "/5", "en/2", 0, 0);
        user(s, online, "ko/5", l + "/2", 1, 0);
        // Same languages as the other user but online is 0, so only the online flag separates
        // them.
        user(s, offline, "ko/5", l + "/2", 0, 0);
        logIn(s, me);
        PeopleFilterOnlineActivity a = Robolectric.buildActivity(PeopleFilterOnlineActivity.class,
                PeopleFilterOnlineActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = a.findViewById(R.id.uiListPeople);
        await(() -> withText(list, online) != null);
        assertNull(withText(list, offline));
    }

    @Test
    public void leavingTheOnlineListBeforeItsUsersArrive() {
        String l = lang();
        logIn(s, user(s, TestServer.unique("Me"), l + "/5", "en/2", 0, 0));
        user(s, TestServer.unique("On"), "ko/5", l + "/2", 1, 0);
        PeopleFilterOnlineFragment f;
        synchronized (s.store) { // the server answers once the user has gone back
            // While this block holds the store's lock, the screen is built, its request is sent
            // and the screen is destroyed; the server can only answer after the block ends.
            ActivityController<PeopleFilterOnlineActivity> c = Robolectric.buildActivity(PeopleFilterOnlineActivity.class,
                    PeopleFilterOnlineActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup();
            // The fragment reference is taken before destruction, so the test can still read its
            // request state.
            f = PeopleFilterOnlineFragment.Companion.getInstanceRef().get();
            c.pause().stop().destroy();
        }
        // The late reply must still end the fragment's loading state, and nothing may throw while
        // it is handled after destruction.
        await(() -> !f.getRequestPack().isLoading());
    }
}
