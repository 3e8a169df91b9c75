/*
 * Runs the feed's user flows end to end under Robolectric, clicking the real views. Each test
 * seeds accounts, posts and comments straight into the StubServer through Nexus, and waits for
 * each reply with TestServer.waitFor. It then opens Home's feed through Screens and checks both
 * what the cards show and what the server's store recorded. setUp logs in as Mina by setting G's
 * ticket and profile, so the screens act as her unless a test clears them. The helpers share the
 * Screens field s, which feed() replaces on every call.
 */
package com.dramelor.ziktalk2.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.G;
import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.data.CommentPacket2;
import com.dramelor.ziktalk2.data.IdTicketOtherIdPacket;
import com.dramelor.ziktalk2.data.PostData;
import com.dramelor.ziktalk2.data.PostPacket;
import com.dramelor.ziktalk2.data.UserProfileData;
import com.dramelor.ziktalk2.data.response.CommentResponse;
import com.dramelor.ziktalk2.data.response.PostResponse;
import com.dramelor.ziktalk2.nexus.Nexus;
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;
import com.dramelor.ziktalk2.ui.extension.TagEditText;
import com.dramelor.ziktalk2.ui.feed.correction.CorrectionActivity;
import com.dramelor.ziktalk2.ui.feed.detail.FeedDetailActivity;
import com.dramelor.ziktalk2.ui.feed.view.CommentView;
import com.dramelor.ziktalk2.ui.feed.view.FeedView;
import com.dramelor.ziktalk2.ui.feed.write.FeedWriteActivity;
import com.dramelor.ziktalk2.ui.fragment.ActivityFragment;
import com.dramelor.ziktalk2.ui.home.HomeActivity;
import com.dramelor.ziktalk2.ui.record.RecordPlayer;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The feed's jobs, from Home's feed page, on the real views against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {
    /**
     * Maps each account id to the session ticket issued for it in account(), so seeding calls and
     * blockUser can act as that user.
     */
    private final Map<String, String> tickets = new HashMap<>();
    /**
     * Shared through TestServer.get(); the test takes the store's lock whenever it reads or
     * changes the store directly.
     */
    private StubServer server;
    private Application app;
    /**
     * Mina is the logged-in user; Otto writes most of the posts she browses, likes, corrects and
     * reports.
     */
    private Account me, other;
    /**
     * Set by feed() and by notificationsOpenThePost; press, more and the other helpers act on
     * whichever screen stack it holds last, so they only work after one of those has run.
     */
    private Screens s;

    /**
     * Runs before each test; every account gets a unique email, so accounts left in the shared
     * server by earlier tests never clash.
     */
    @Before
    public void setUp() {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Gson must be ready before G.getGson parses the profile below.
        Nexus.INSTANCE.initGson(app); // as MyApplication does
        // Granted up front so the gallery pick and the recording never stop at a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        me = account("Mina");
        other = account("Otto");
        // With a ticket and a profile set, G treats the app as logged in as Mina;
        // longPostFoldsAndGuestCannotLike clears both to act as a guest.
        G.setTicket(tickets.get(me.id));
        // The profile is the account's JSON parsed into UserProfileData.
        G.INSTANCE.setUserProfile(G.INSTANCE.getGson().fromJson(me.profile.toString(), UserProfileData.class));
    }

    // the newest posts first, a page of seven with separators, older ones paged in as the list scrolls
    @Test
    public void browseFeed() {
        // Posted oldest first, so "post 9" is the newest.
        for (int i = 1; i <= 9; i++) post(other, "post " + i);
        RecyclerView list = feed();
        assertEquals("post 9", title(card(list, 0)));
        // "post 3" is at position 12, so posts 9 to 3 take the even positions 0 to 12, each with
        // one other row after it.
        assertEquals("post 3", title(card(list, 12)));
        // Posts 2 and 1 are not in the first page; find scrolls through to the end of the list,
        // and waitFor repeats that until the next page brings "post 1".
        TestServer.waitFor(() -> find(list, "post 1") != null);
    }

    // text, a photo picked from the gallery and cropped, and a voice clip
    @Test
    public void writePostWithPhotoAndVoice() throws Exception {
        FeedView card = writeWithPhotoAndVoice("My first post");
        assertEquals(View.VISIBLE, card.findViewById(R.id.view_feed_image_main).getVisibility());
        // "0:03" comes from the 3-second header that record() writes.
        assertEquals("0:03", this.<TextView>find(card, R.id.view_record_player_text_time_lower).getText().toString());
        // The card found before the edit is asserted after it, so the edit has to update the
        // listed card in place.
        more(card, R.id.uiEdit);
        s.type(R.id.uiEditText, "My edited post").click(R.id.uiPost);
        assertEquals("My edited post", title(card));
    }

    // an edit that fails keeps the photo and voice for the next try; a photo picked and a clip
    // removed before the screen is recreated stay so
    @Test
    public void editThroughAFailedTryAndARecreatedScreen() throws Exception {
        FeedView card = writeWithPhotoAndVoice("Keep my media");
        more(card, R.id.uiEdit);
        // While the server is down the first Post fails and the edit form stays open, so the
        // second click retries the same form with its photo and voice.
        s.server.down = true;
        s.click(R.id.uiPost);
        s.server.down = false;
        s.click(R.id.uiPost);
        assertEquals(View.VISIBLE, card.findViewById(R.id.view_feed_image_main).getVisibility());
        assertEquals("0:03", this.<TextView>find(card, R.id.view_record_player_text_time_lower).getText().toString());

        more(card, R.id.uiEdit);
        // Reads the post the edit screen was started with, to know its id and its current first
        // image.
        PostData post = Parcels.unwrap(s.current().getIntent().getParcelableExtra("postData"));
        String oldImage = post.images[0];
        pickPhoto(R.id.activity_write_post_button_gallery, Color.rgb(30, 160, 60));
        // The clip is removed and the activity recreated before posting, so both the new photo and
        // the removal have to survive recreation.
        s.click(R.id.uiHolderRecordPlayerRemove).recreate().click(R.id.uiPost);
        assertTrue(s.current() instanceof HomeActivity);
        // A different first image in the cached post shows the new photo replaced the old one.
        assertNotEquals(oldImage, G.INSTANCE.getCacheManager().getPostCache().get(post.id).images[0]);
        assertEquals(View.GONE, card.findViewById(R.id.view_feed_video_record_player).getVisibility());
    }

    // liking someone's post confirms the warning, pays 1 ZIK and shows the count
    @Test
    public void likePost() {
        post(other, "like me");
        // Done under the store's lock, as every direct change to the store is; Mina pays for the
        // like out of this balance.
        synchronized (server.store) { me.setBalance(5); }
        FeedView card = find(feed(), "like me");
        press(card, R.id.view_feed_button_bottom_like);
        s.click(R.id.dialog_post_like_warning_button_accept);
        assertEquals("1 " + app.getString(R.string.like), this.<TextView>find(card, R.id.view_feed_text_like).getText().toString());
        // 5 minus the 1 ZIK paid leaves 4.
        assertEquals(4.0, me.balance(), 0);
    }

    // the more menu deletes my own post, and reports someone else's
    @Test
    public void deleteMyPostAndReportAnother() {
        post(other, "rude");
        post(me, "mine");
        RecyclerView list = feed();
        // On Mina's own post the more menu offers delete.
        more(find(list, "mine"), R.id.uiDelete);
        s.click(R.id.dialog_two_button_hyob_button_positive);
        assertNull(find(list, "mine"));
        // On Otto's post the same menu offers block and report instead.
        more(find(list, "rude"), R.id.uiBlockReport);
        s.click(R.id.uiRadioReportReasonSpamming).click(R.id.uiOk);
        // The report the server stored last, which is the one just sent.
        JsonObject report = last(server.store.reports);
        assertEquals(other.id, report.get("otherId").getAsString());
        // Choosing the spamming reason is expected to send reason 8.
        assertEquals(8, report.get("reason").getAsInt());
    }

    // a comment with an @tag (a tap on a comment), text, a photo and a voice clip
    @Test
    public void commentWithTagPhotoAndVoice() throws Exception {
        String postId = post(other, "talk to me");
        // Otto's earlier comment puts the post at row 0 and his comment at row 1 of the detail
        // list.
        comment(other, postId, "anyone?");
        FeedView card = find(feed(), "talk to me");
        RecyclerView list = detail(card);
        layout(list).getChildAt(1).performClick(); // tags the comment's writer
        // append keeps the tag the tap put in the field, giving "Otto hello".
        this.<TagEditText>find(s.current(), R.id.uiInput).append("hello");
        pickPhoto(R.id.uiGallery, Color.rgb(40, 90, 200));
        record(R.id.uiRecord, 2);
        s.click(R.id.uiSendCommentTouch);
        // Mina's new comment is row 2, after the post and Otto's comment.
        CommentView mine = (CommentView) layout(list).getChildAt(2);
        assertEquals("Otto hello", this.<TextView>find(mine, R.id.uiNormalText).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.uiCommentImage).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.uiHolderRecordPlayer).getVisibility());
        // The last notification addressed to Otto, the writer who was tagged.
        assertEquals(4, lastNotification(other).get("type").getAsInt()); // the mention
        s.back();
        // Two comments: Otto's and Mina's.
        assertEquals("2 " + app.getString(R.string.comments), this.<TextView>find(card, R.id.view_feed_text_comments).getText().toString());
    }

    // my comment's more menu edits it, then deletes it
    @Test
    public void editThenDeleteComment() {
        String postId = post(other, "comment here");
        comment(me, postId, "frist");
        RecyclerView list = detail(find(feed(), "comment here"));
        // Row 1 is Mina's only comment; its own more button opens the comment menu.
        layout(list).getChildAt(1).findViewById(R.id.uiMoreTouch).performClick();
        s.click(R.id.dialog_comment_more_button_edit);
        // Edit loads the comment's current text into the input.
        assertEquals("frist", this.<TextView>find(s.current(), R.id.uiInput).getText().toString());
        s.type(R.id.uiInput, "first").click(R.id.uiSendCommentTouch);
        assertEquals("first", this.<TextView>find(layout(list).getChildAt(1), R.id.uiNormalText).getText().toString());
        list.getChildAt(1).findViewById(R.id.uiMoreTouch).performClick();
        s.click(R.id.dialog_comment_more_button_delete).click(R.id.dialog_two_button_hyob_button_positive);
        // Only the post itself is left in the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // an edit after someone else's comment: the post's card shows my edited comment, not the one before it
    @Test
    public void anEditedCommentShowsOnThePostsCard() {
        String postId = post(other, "two comments");
        comment(other, postId, "anyone?");
        // Mina's comment is the newest, so it is row 2 and the one edited below.
        comment(me, postId, "frist");
        FeedView card = find(feed(), "two comments");
        RecyclerView list = detail(card);
        layout(list).getChildAt(2).findViewById(R.id.uiMoreTouch).performClick();
        s.click(R.id.dialog_comment_more_button_edit);
        s.type(R.id.uiInput, "first").click(R.id.uiSendCommentTouch);
        s.back();
        // The card's preview must show Mina's edited comment, not Otto's earlier one.
        assertEquals("first", this.<TextView>find(card, R.id.uiNormalText).getText().toString());
    }

    // my correction edited after someone else's later comment: the post's card keeps that comment
    @Test
    public void anEditedCorrectionLeavesTheLaterCommentOnTheCard() {
        String postId = post(other, "I has a pen.");
        press(find(feed(), "I has a pen."), R.id.view_feed_button_bottom_correct);
        // Only the first sentence row is changed before the correction is sent.
        this.<TextView>find(layout(s.view(R.id.uiList)).getChildAt(0), R.id.uiCorrectionDestEdit).setText("I have a pen.");
        s.click(R.id.uiCorrectionTouch).back();
        // Otto comments after the correction, so his comment is the newest on the post.
        comment(other, postId, "thanks");
        // Back returns to Home's feed, so the list is laid out from the current screen instead of
        // being opened again with feed().
        FeedView card = find(layout(s.view(R.id.view_feed_list_inner_list)), "I has a pen.");
        RecyclerView list = detail(card);
        // Row 1 is Mina's correction; Otto's later comment is row 2.
        layout(list).getChildAt(1).findViewById(R.id.uiMoreTouch).performClick();
        s.click(R.id.dialog_comment_more_button_edit);
        this.<TextView>find(layout(s.view(R.id.uiList)).getChildAt(0), R.id.uiCorrectionDestEdit).setText("I have one pen.");
        s.click(R.id.uiCorrectionTouch).back();
        // Editing the older correction must leave Otto's newer comment as the card's preview.
        assertEquals("thanks", this.<TextView>find(card, R.id.uiNormalText).getText().toString());
    }

    // one sentence corrected, sent with its edit script, then the post opens
    @Test
    public void correctPost() {
        post(other, "I has a pen. It is red.");
        press(find(feed(), "I has a pen. It is red."), R.id.view_feed_button_bottom_correct);
        assertTrue(s.current() instanceof CorrectionActivity);
        RecyclerView sentences = layout(s.view(R.id.uiList));
        // The post is split into one row per sentence: two here.
        assertEquals(2, sentences.getAdapter().getItemCount());
        this.<TextView>find(sentences.getChildAt(0), R.id.uiCorrectionDestEdit).setText("I have a pen.");
        s.type(R.id.uiInput, "Nice pen!").click(R.id.uiCorrectionTouch);
        assertTrue(s.current() instanceof FeedDetailActivity);
        // The notification text joins the corrected sentence and the message.
        assertEquals("I have a pen. Nice pen!", lastNotification(other).get("text").getAsString());
    }

    // the notifications list shows who commented, and opens the post at that comment (no screen
    // of the app hosts the list, so a plain activity does)
    @Test
    public void notificationsOpenThePost() {
        String postId = post(me, "notify me");
        String commentId = comment(other, postId, "here I am");
        // commitNow adds the fragment at once, so settle can then find its list.
        s = Screens.start(new Intent(app, AppCompatActivity.class));
        ((AppCompatActivity) s.current()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityFragment()).commitNow();
        RecyclerView list = layout(s.settle().view(R.id.uiListActivity));
        // One entry: Otto's comment on Mina's post.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        s.settle();
        assertEquals(postId, s.current().getIntent().getStringExtra("id"));
        // The opened screen is given both the post id and the comment to show.
        assertEquals(commentId, s.current().getIntent().getStringExtra("positionCommentId"));
    }

    // The harmless mistake: posting nothing is refused before anything is sent
    @Test
    public void emptyPostIsRefused() {
        feed();
        // Opens the write screen, closes its warning, and posts with nothing entered.
        s.click(R.id.view_feed_list_image_post).click(R.id.dialog_feed_write_warning_button_close).click(R.id.uiPost);
        assertEquals(app.getString(R.string.error_contents_are_exist), Screens.toast());
        // Still on the write screen, so the post was not accepted.
        assertTrue(s.current() instanceof FeedWriteActivity);
    }

    // Error 20: the image annotation rates a skin-coloured picture adult and the server refuses it
    @Test
    public void inappropriatePhotoIsRefused() throws Exception {
        feed();
        s.click(R.id.view_feed_list_image_post).click(R.id.dialog_feed_write_warning_button_close);
        // The photo is a single skin-coloured fill.
        pickPhoto(R.id.activity_write_post_button_gallery, Color.rgb(224, 172, 140));
        s.click(R.id.uiPost);
        assertEquals(app.getString(R.string.alert_inappropriate_image), Screens.toast());
        assertTrue(s.current() instanceof FeedWriteActivity);
    }

    // A post deleted after it was listed opens as the deleted-post notice (get_post 404)
    @Test
    public void deletedPostShowsNotice() {
        String postId = post(other, "soon gone");
        FeedView card = find(feed(), "soon gone");
        AtomicReference<Object> deleted = new AtomicReference<>();
        // Acting as Otto, sends the post id through NexusAddress.blockUser and waits for any
        // reply; the card stays listed from before.
        NexusAddress.blockUser(new IdTicketOtherIdPacket(other.id, tickets.get(other.id), postId), deleted::set, null);
        TestServer.waitFor(() -> deleted.get() != null);
        // The comment button opens the detail, which fetches the post again.
        press(card, R.id.view_feed_button_bottom_comment);
        assertEquals(View.VISIBLE, s.view(R.id.uiContainerEmpty).getVisibility());
    }

    // A long post folds at 150 characters until "see all"; a guest's like only asks to log in
    @Test
    public void longPostFoldsAndGuestCannotLike() {
        // 60 four-letter words and 59 spaces make 299 characters, well over the 150 at which the
        // card folds.
        String text = String.join(" ", Collections.nCopies(60, "word"));
        post(other, text);
        // Clearing the ticket and the profile makes G treat the user as a guest, so feed() starts
        // Home by its intent.
        G.setTicket("");
        G.INSTANCE.setUserProfile(null);
        // The folded card shows the first 150 characters followed by "...".
        FeedView card = find(feed(), text.substring(0, 150) + "...");
        // Tapping the fold shows the whole text.
        card.findViewById(R.id.view_feed_layout_root_7).performClick();
        assertEquals(text, title(card));
        press(card, R.id.view_feed_button_bottom_like);
        assertEquals(app.getString(R.string.alert_guest_sns_interaction), Screens.toast());
        // Only a toast appears; no dialog opens.
        assertNull(Screens.dialog());
    }

    // region helpers
    private Account account(String name) {
        // The store is locked for both the account and its ticket.
        synchronized (server.store) {
            Account a = server.store.createAccount(TestServer.unique("feed") + "@test.com", "password1", name);
            // Keeps the ticket so later calls can act as this account.
            tickets.put(a.id, server.store.issueTicket(a));
            return a;
        }
    }

    private String post(Account a, String text) {
        AtomicReference<PostResponse> res = new AtomicReference<>();
        // Only the author, ticket and text are set; every other field is zero or null. The reply
        // is caught into res.
        Nexus.INSTANCE.post(app, new PostPacket(a.id, tickets.get(a.id), text, 0, 0, 0, 0, 0, null, 0), null, null, null, res::set, null);
        TestServer.waitFor(() -> res.get() != null);
        // The new post's id, for comment() and the tests' own lookups.
        return res.get().getPost().id;
    }

    private String comment(Account a, String postId, String text) {
        AtomicReference<CommentResponse> res = new AtomicReference<>();
        // The comment's text goes as a one-element list.
        Nexus.INSTANCE.comment(app, new CommentPacket2(a.id, tickets.get(a.id), postId, Collections.singletonList(text), null, 0), null, null, null, res::set, null);
        TestServer.waitFor(() -> res.get() != null);
        return res.get().getCommentId();
    }

    /** Home's feed page: from the launcher when logged in; a guest's Home started by its intent. */
    private RecyclerView feed() {
        // A guest starts Home by its intent; a logged-in user comes through the launcher.
        s = G.INSTANCE.isGuest() ? Screens.start(new Intent(app, HomeActivity.class)) : Screens.launch();
        assertTrue(s.current() instanceof HomeActivity);
        while (Screens.dialog() != null) s.click(R.id.uiOk); // the welcome and rules notices
        // Laid out so that rows have view holders before anyone reads them.
        return layout(s.view(R.id.view_feed_list_inner_list));
    }

    /** Writes a post with a blue photo and a 3-second clip from the feed; its card. */
    private FeedView writeWithPhotoAndVoice(String text) throws Exception {
        feed();
        // Opens the write screen and closes its warning dialog.
        s.click(R.id.view_feed_list_image_post).click(R.id.dialog_feed_write_warning_button_close);
        s.type(R.id.uiEditText, text);
        pickPhoto(R.id.activity_write_post_button_gallery, Color.rgb(40, 90, 200));
        record(R.id.activity_write_post_button_record, 3);
        s.click(R.id.uiPost);
        // feed() opens Home again so the new post is listed, and find looks it up by its text.
        return find(feed(), text);
    }

    /** Opens a post's detail from its comment button, with its comments listed. */
    private RecyclerView detail(FeedView card) {
        press(card, R.id.view_feed_button_bottom_comment);
        // The detail's comment list; callers lay it out before reading rows.
        return s.view(R.id.uiList);
    }

    private void press(FeedView card, int statefulButton) {
        // Each stateful button wraps an inner button, and it is the inner one that takes the
        // click.
        card.findViewById(statefulButton).findViewById(R.id.view_stateful_button_button).performClick();
        // settle lets the screen or dialog the click opens appear.
        s.settle();
    }

    private void more(FeedView card, int item) {
        card.findViewById(R.id.view_feed_button_more_touch).performClick();
        // The menu item is clicked once the menu has appeared.
        s.settle().click(item);
    }

    /** Picks a 64x48 picture of one colour from the gallery, and crops it as it stands. */
    private void pickPhoto(int galleryButton, int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A unique uri per call, so photos picked in one test never share a registered stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + TestServer.unique(""));
        // The content resolver serves the JPEG bytes for this uri.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The gallery's result is answered with the uri, then Done accepts the crop unchanged.
        s.click(galleryButton).answer(Activity.RESULT_OK, new Intent().setData(uri)).click(R.id.uiDone);
    }

    /** Records a clip of the given length; the microphone's file is one the test writes. */
    private void record(int recordButton, int seconds) throws Exception {
        // Opens the recorder and starts recording.
        s.click(recordButton).click(R.id.uiHolderRecordRecording);
        // 1.5 seconds of main-looper time pass while recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Overwrites the file at the path RecordPlayer builds for its recording name, before
        // recording stops.
        try (FileOutputStream out = new FileOutputStream(RecordPlayer.Companion.buildFilePath(app, RecordPlayer.Companion.getRecordingFileName()))) {
            // 32 bytes are allocated but only 28 written, so the last 4 stay zero; the final two
            // ints are 1000 and seconds times 1000, for example 3000 for 3 seconds.
            out.write(ByteBuffer.allocate(32).putInt(32).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                    .putInt(1000).putInt(seconds * 1000).array()); // an M4A's movie header
        }
        // Stops recording and confirms the clip.
        s.click(R.id.uiHolderRecordRecording).click(R.id.uiRecordDone);
    }

    /**
     * Runs pending main-thread work, then lays the list out at 480 by 5000 so rows within that
     * height get view holders.
     */
    private static RecyclerView layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return list;
    }

    private static FeedView card(RecyclerView list, int position) {
        // The position must already be laid out, or there is no holder, and its row must be a
        // FeedView.
        return (FeedView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The listed post with this title, scrolled into view; null when it is not listed. */
    private static FeedView find(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls each position into view in turn, so that rows past the laid-out height still
            // get holders.
            list.scrollToPosition(i);
            View v = layout(list).findViewHolderForAdapterPosition(i).itemView;
            // Rows that are not FeedViews are skipped.
            if (v instanceof FeedView && title.equals(title((FeedView) v))) return (FeedView) v;
        }
        return null;
    }

    private static String title(FeedView card) {
        // root_4 holds the card's post text, folded or whole.
        return ((TextView) card.findViewById(R.id.view_feed_layout_root_4)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Object parent, int id) {
        // The parent may be an Activity or a View.
        return (T) (parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id));
    }

    /** What the user's last notification says, with its type. */
    private JsonObject lastNotification(Account to) {
        synchronized (server.store) {
            // Notifications are scanned from the newest backwards.
            for (int i = server.store.notifications.size() - 1; i >= 0; i--) {
                JsonObject n = server.store.notifications.get(i);
                if (!to.id.equals(n.get("to").getAsString())) continue;
                // The notification's data is a JSON string, parsed here into an object.
                JsonObject about = G.INSTANCE.getGson().fromJson(n.get("data").getAsString(), JsonObject.class);
                // The type is copied in so callers read it together with the data.
                about.add("type", n.get("type"));
                return about;
            }
        }
        // Thrown when the account has no notification at all.
        throw new AssertionError("no notification");
    }

    private static JsonObject last(List<JsonObject> l) {
        // The list must not be empty.
        return l.get(l.size() - 1);
    }
    // endregion
}
