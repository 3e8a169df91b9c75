/*
 * Checks another user's profile screen: the online alert, following and unfollowing with the
 * balance charge, the followers list, and reviews. open builds the profile activity for an account
 * and waits until its name is shown; next takes the intent the current activity started, checks
 * its class and builds that activity; clickDialogButton presses a button in the latest dialog.
 * Results are checked on the UI and in the server's store maps (onlinePush, follows, reviews) and
 * balances. Two tests hold the store's lock while a screen is destroyed, so the server only
 * answers after the user has left.
 */
package com.dramelor.ziktalk2.ui.person;

import static com.dramelor.ziktalk2.ui.people.PeopleFixture.await;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.call;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.lang;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.logIn;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.user;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.enums.PeopleFilterSpeaks;
import com.dramelor.ziktalk2.ui.common.CommonStatefulButtonVertical;
import com.dramelor.ziktalk2.ui.follow.FollowActivity;
import com.dramelor.ziktalk2.ui.people.PeopleFixture;
import com.dramelor.ziktalk2.ui.review.ReviewActivity;
import com.dramelor.ziktalk2.ui.review.ReviewItemView;
import com.dramelor.ziktalk2.ui.reusable.ImagePinchActivity;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;



/** A user's profile, following them, their follow lists and reviews. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest {
    private final StubServer s = TestServer.get();

    private PersonProfileActivity open(Account other) {
        Intent i = PersonProfileActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), other.id);
        // The name is awaited because the profile content loads from the server after setup.
        PersonProfileActivity a = Robolectric.buildActivity(PersonProfileActivity.class, i).setup().get();
        String name = other.profile.get("name").getAsString();
        await(() -> withText(a.findViewById(R.id.uiContentList), name) != null);
        return a;
    }

    private static Activity next(Activity from, Class<?> type) {
        // The started intent is taken off the queue, so each started activity can be followed only
        // once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // The activity is built from the app's own intent, so it gets the same extras the real
        // start would pass.
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), i).setup().get();
    }

    private static void clickDialogButton(int id) {
        // Only the most recent dialog is searched; with no dialog shown this throws.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
    }

    private CommonStatefulButtonVertical followButton(Activity a) {
        return a.findViewById(R.id.activity_person_profile_button_follow);
    }

    @Test
    public void aProfileShowsTheUserTakesAnOnlineAlertAndOpensThePhoto() {
        String l = lang();
        Account me = user(s, TestServer.unique("Me"), l + "/5", "en/2", 0, 0);
        // The other user also speaks l, the viewer's language.
        Account other = user(s, TestServer.unique("Mina"), "ko/5," + l + "/3", l, 1, 0);
        // The stored file's address becomes the profile image, so the photo can be opened.
        other.profile.addProperty("profileImg", s.putFile(new byte[]{1, 2, 3}, "jpg"));
        logIn(s, me);
        PersonProfileActivity a = open(other);
        assertEquals(other.profile.get("name").getAsString(), ((TextView) a.findViewById(R.id.uiBar).findViewById(R.id.uiTitle)).getText().toString());

        a.findViewById(R.id.uiTutorOnlineNotification).performClick();
        // The positive button confirms the online alert, and the app then sends the request.
        clickDialogButton(R.id.dialog_two_button_hyob_button_positive);
        // The empty default lets the check run before the server has written any entry for the
        // viewer.
        await(() -> Integer.valueOf(1).equals(s.store.onlinePush.getOrDefault(me.id, new java.util.HashMap<>()).get(other.id)));

        PeopleFixture.find(a.findViewById(R.id.uiContentList), PersonProfileMainView.class).findViewById(R.id.uiProfileImage).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePinchActivity.class.getName(), photo.getComponent().getClassName());
    }

    @Test
    public void followingChargesTheFollowAndUnfollowingUndoesIt() {
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0);
        // With a balance of 10, a follow that leaves 7 has cost 3.
        me.setBalance(10);
        Account other = user(s, TestServer.unique("Jun"), "ko/5", "en/3", 0, 0);
        logIn(s, me);
        PersonProfileActivity a = open(other);

        followButton(a).findViewById(R.id.view_stateful_button_button).performClick();
        clickDialogButton(R.id.dialog_add_friend_button_add);
        // Both the button's state and the store must agree before the balance is checked.
        await(() -> followButton(a).getState() == CommonStatefulButtonVertical.State.ENABLE
                && s.store.follows.getOrDefault(me.id, java.util.Collections.emptySet()).contains(other.id));
        assertEquals(7.0, me.balance(), 0);
        // The followed user's follower count goes from 0 to 1.
        assertEquals(1, other.profile.get("numFollowers").getAsInt());

        followButton(a).findViewById(R.id.view_stateful_button_button).performClick();
        clickDialogButton(2131296588);
        // After the unfollow is confirmed, the button goes back to DISABLE.
        await(() -> followButton(a).getState() == CommonStatefulButtonVertical.State.DISABLE);
        // get() is not null here, because the earlier follow created the viewer's entry.
        assertFalse(s.store.follows.get(me.id).contains(other.id));
    }

    @Test
    public void aFollowTheBalanceCannotPayForLeavesTheButtonAsItWas() {
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0);
        Account other = user(s, TestServer.unique("Jun"), "ko/5", "en/3", 0, 0);
        logIn(s, me);
        PersonProfileActivity a = open(other);
        followButton(a).findViewById(R.id.view_stateful_button_button).performClick();
        clickDialogButton(R.id.dialog_add_friend_button_add);
        // With no balance set, the follow is refused and the button stays DISABLE.
        await(() -> followButton(a).getState() == CommonStatefulButtonVertical.State.DISABLE);
        // Nothing was charged; the balance stays 0.
        assertEquals(0.0, me.balance(), 0);
    }

    @Test
    public void theFollowersListShowsWhoFollows() throws Exception {
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0);
        Account other = user(s, TestServer.unique("Star"), "ko/5", "en/3", 0, 0);
        Account f1 = user(s, TestServer.unique("Fan"), "en/5", "ko/2", 0, 0), f2 = user(s, TestServer.unique("Fan"), "ja/5", "ko/2", 0, 0);
        // The fans follow over HTTP with their own tickets, which leaves the app's logged-in
        // session untouched.
        call(s, f1, "follow", "otherId", other.id);
        call(s, f2, "follow", "otherId", other.id);
        logIn(s, me);
        PersonProfileActivity a = open(other);

        // The followers holder opens FollowActivity, whose list then loads both fans.
        a.findViewById(R.id.uiHolderFollower).performClick();
        Activity list = next(a, FollowActivity.class);
        RecyclerView rv = list.findViewById(R.id.uiList);
        await(() -> withText(rv, f1.profile.get("name").getAsString()) != null && withText(rv, f2.profile.get("name").getAsString()) != null);
    }

    @Test
    public void leavingTheFollowersListBeforeItArrives() {
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0);
        Account other = user(s, TestServer.unique("Star"), "ko/5", "en/3", 0, 0);
        logIn(s, me);
        PersonProfileActivity a = open(other);
        a.findViewById(R.id.uiHolderFollower).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        synchronized (s.store) { // the server answers once the user has gone back
            // The whole lifecycle down to destroy runs while the lock is held, so the list request
            // is answered only after the screen is gone.
            Robolectric.buildActivity(FollowActivity.class, i).setup().pause().stop().destroy();
        }
        // Real time is noted after the lock is released; any answer counted from here came after
        // the screen was destroyed.
        long back = System.currentTimeMillis();
        // The server must have no busy requests and must have answered since then; that proves the
        // late answer arrived and was handled.
        await(() -> s.busy.get() == 0 && s.lastAnswer >= back);
    }

    /** A review as the server keeps it after a call (CallApi's write_review). */
    private void review(Account to, Account from, double rating, String text) {
        synchronized (s.store) {
            // The fields match what the server keeps for a review; each gets a unique session id
            // and the current time.
            s.store.reviews.add(StubServer.obj("recipientId", to.id, "writerId", from.id, "sessionId", TestServer.unique("s"),
                    "dateLastModified", System.currentTimeMillis(), "rating", rating, "title", null, "text", text));
        }
    }

    @Test
    public void aTutorsReviewsShowOnTheProfileAndInTheirList() {
        String l = lang(), peer = TestServer.unique("Peer");
        Account me = user(s, TestServer.unique("Me"), l + "/5", "ko/2", 0, 0);
        // Type 5 makes this account a tutor.
        Account tutor = user(s, TestServer.unique("Tutor"), "ko/5", "en/3", 0, 5);
        user(s, peer, "en/5", l + "/2", 1, 0);
        // Together with peer, these eight make nine matching users ahead of the pupil.
        for (int i = 0; i < 8; i++) user(s, TestServer.unique("Peer"), "en/5", l + "/2", 1, 0);
        // tenth on the People page: its profile is stored with the page, and its row is not drawn
        Account pupil = user(s, TestServer.unique("Pupil"), "en/5", l + "/2", 1, 0);
        review(tutor, pupil, 4.0, "Clear and patient");
        // The second reviewer learns ko, not l, so the People page never lists them.
        review(tutor, user(s, TestServer.unique("Pupil"), "en/5", "ko/2", 0, 0), 5.0, "Great lessons");
        logIn(s, me);
        // ALL is set so no leftover speaks filter from an earlier test hides anyone.
        G.INSTANCE.setSpeaks(PeopleFilterSpeaks.ALL);
        RecyclerView people = PeopleFixture.peoplePage();
        // The page has loaded, and the pupil's profile has been stored with it.
        await(() -> withText(people, peer) != null);
        PersonProfileActivity a = open(tutor);
        // At least one review text shows on the profile itself.
        assertNotNull(withText(a.findViewById(R.id.uiContentList), "Great lessons"));

        a.findViewById(R.id.uiReviewsMore).performClick();
        Activity reviews = next(a, ReviewActivity.class);
        RecyclerView rv = reviews.findViewById(R.id.uiList);
        await(() -> withText(rv, "Clear and patient") != null);
        assertTrue(withText(rv, "Great lessons") != null);

        View row = withText(rv, "Clear and patient");
        while (!(row instanceof ReviewItemView)) row = (View) row.getParent();
        // A review row opens the writer's profile.
        row.performClick();
        Activity writer = next(reviews, PersonProfileActivity.class);
        String name = pupil.profile.get("name").getAsString();
        // The writer is the pupil whose row was never drawn, and their profile must still load by
        // name.
        await(() -> withText(writer.findViewById(R.id.uiContentList), name) != null);
    }
}
