/*
 * Runs whole chat-room journeys through ChatRoomActivity under Robolectric. Each test starts from
 * a ChatFixture room between two users and checks both the screen and what the StubServer recorded
 * in that room's messages, read and typing records. The tests cover sending text, where the
 * last-read mark lands, gallery photos and voice clips, correcting the other user's sentence, the
 * typing indicator, and empty or failed sends. Timed steps advance the paused main looper instead
 * of sleeping, so recording lengths and the typing timeout come out exact.
 */
package com.dramelor.ziktalk2.ui.chat;

import static android.os.Looper.getMainLooper;
import static com.dramelor.ziktalk2.TestUsers.text;
import static com.dramelor.ziktalk2.ui.chat.ChatFixture.row;
import static com.dramelor.ziktalk2.ui.chat.ChatFixture.send;
import static com.dramelor.ziktalk2.ui.chat.ChatFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.exifinterface.media.ExifInterface;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.data.TypingPushData;
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomActivity;
import com.dramelor.ziktalk2.ui.chat.room.ChatRoomFragment;
import com.dramelor.ziktalk2.ui.chat.room.input.ChatRoomInputView;
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity;
import com.dramelor.ziktalk2.ui.record.RecordPlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Chat with a user in ChatRoomActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    /**
     * The Robolectric application, used to build intents, grant permissions, and reach the cache
     * directory and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fromTheOthersProfileMessagesGoBothWays() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        f.otherSays(roomId, "Hello Mina");
        // The room is entered from the other user's profile through its message holder. The room
        // that opens must be the one startRoom made, since it already shows the earlier message.
        Screens s = Screens.start(PersonProfileActivity.Companion.createIntent(app, f.other.id)).click(R.id.uiHolderMessage);
        ChatRoomActivity room = (ChatRoomActivity) s.current();
        assertEquals("Otto", text(room, R.id.uiTitle));
        assertFalse(shown(room, "Hello Mina").isEmpty());
        // Opening the room reports it read up to its one message, so the server's read record for
        // this user is 1.
        assertEquals(1, (int) f.room(roomId).read.get(f.me.id));

        send(room, "Hi Otto");
        s.settle();
        // The other user's greeting is at index 0, so the sent message is at index 1.
        JsonObject sent = f.room(roomId).messages.get(1);
        assertEquals("Hi Otto", sent.get("message").getAsString());
        assertEquals(f.me.id, sent.get("userId").getAsString());
        // typing was reported while the field held text and stopped when it emptied
        assertEquals(0, (int) f.room(roomId).typing.get(f.me.id));
        assertEquals("", text(room, R.id.uiInput));
        // A delivered message keeps its status mark INVISIBLE. The failed-send test expects the
        // same mark to be VISIBLE.
        assertEquals(View.INVISIBLE, row(room, "Hi Otto").findViewById(R.id.uiSendStatusMark).getVisibility());
    }

    @Test
    public void theUnreadMarkSitsBeforeTheFirstNewMessage() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        f.otherSays(roomId, "first");
        // Opening and leaving the room records "first" as read, so "second" arrives as the only
        // new message.
        f.open(roomId).back();
        f.otherSays(roomId, "second");
        ChatRoomActivity room = (ChatRoomActivity) f.open(roomId).current();
        ViewGroup list = room.findViewById(R.id.uiListChatRoom);
        // The mark is a row showing the chat_last_read_mark string. Comparing child indexes in the
        // room's list checks that it falls between the read and the unread message.
        int mark = list.indexOfChild(row(room, room.getString(R.string.chat_last_read_mark)));
        assertTrue(list.indexOfChild(row(room, "first")) < mark);
        assertTrue(mark < list.indexOfChild(row(room, "second")));
    }

    @Test
    public void aPhotoFromTheGalleryAndAVoiceClipAreUploaded() throws Exception {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        Screens s = f.open(roomId);
        ChatRoomActivity room = (ChatRoomActivity) s.current();
        // Granted before the buttons are used, because the gallery reads external storage and the
        // recorder uses the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        // + then Gallery; the gallery answers with a picture
        s.click(R.id.uiInputOptionTouch).click(R.id.uiGallery);
        // The gallery is an outside activity. s.outside collects the intents launched to other
        // apps, and the last one must be a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, s.outside.get(s.outside.size() - 1).getAction());
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 JPEG in the cache directory is the picked picture, returned to the room
            // as a file URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        s.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked image waits in the input's image holder until the message is sent, and the
        // holder hides again afterwards.
        assertEquals(View.VISIBLE, room.findViewById(R.id.uiHolderImage).getVisibility());
        send(room, "my cat");
        s.settle();
        JsonObject photo = f.media(roomId, 0);
        assertEquals("my cat", photo.get("m").getAsString());
        // The photo message's img field must point under the StubServer's /files/ path, so the
        // image itself was uploaded there.
        assertTrue(photo.get("img").getAsString().startsWith(f.server.url() + "/files/"));
        assertEquals(View.GONE, room.findViewById(R.id.uiHolderImage).getVisibility());

        // + then Voice; tap to record, the microphone fills the take, tap again two seconds later
        s.click(R.id.uiInputOptionTouch).click(R.id.uiRecordButton).click(R.id.uiHolderRecordRecording);
        // While recording runs, the test writes the recorder's output file at the path
        // RecordPlayer builds for the current recording name.
        Files.write(new File(RecordPlayer.Companion.buildFilePath(app, RecordPlayer.Companion.getRecordingFileName())).toPath(), new byte[]{1, 2, 3});
        // 2100 ms of main-looper time pass between the two taps, and the stored length l reads 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        s.click(R.id.uiHolderRecordRecording);
        // The voice clip is the room's second media item, after the photo.
        JsonObject voice = f.media(roomId, 1);
        assertEquals(2, voice.get("l").getAsInt());
        assertTrue(voice.get("audio").getAsString().endsWith(".m4a"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPortraitPhotoFromTheGalleryIsTurnedUpright() throws Exception {
        ChatFixture f = new ChatFixture();
        Screens s = f.open(f.startRoom());
        ChatRoomActivity room = (ChatRoomActivity) s.current();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        s.click(R.id.uiInputOptionTouch).click(R.id.uiGallery);
        File picture = new File(app.getCacheDir(), "portrait.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        // The EXIF tag says the 40 by 30 image needs a 90 degree turn, so an upright copy is 30
        // wide and 40 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // the gallery answers with a content URI, which is opened more than once
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier opens a new FileInputStream on every request, so each time the URI is
        // opened it reads the picture from the start.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(picture);
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so a missing file surfaces as an
                // UncheckedIOException.
                throw new UncheckedIOException(e);
            }
        });
        s.answer(Activity.RESULT_OK, new Intent().setData(uri));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the bounds are decoded, which gives the stored copy's width and height without
        // loading its pixels.
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(((ChatRoomInputView) room.findViewById(R.id.uiInputView)).getOriginalImageFile())) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Width 30 and height 40 show that the input view's original image file was turned upright
        // by the EXIF value rather than kept at 40 by 30.
        assertEquals(30, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
    }

    @Test
    public void aCorrectionOfTheOthersSentenceIsSentAndShown() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        f.otherSays(roomId, "I has a cat");
        Screens s = f.open(roomId);
        ChatRoomActivity room = (ChatRoomActivity) s.current();
        // The correction button on the other user's message copies that message's text into the
        // input field for editing.
        row(room, "I has a cat").findViewById(R.id.uiCorrection).performClick();
        assertEquals("I has a cat", text(room, R.id.uiInput));

        send(room, "I have a cat");
        s.settle();
        // The correction travels in the message's c array. Its first entry holds a "c" marker, the
        // original sentence, the corrected sentence, and a string made only of the digits 0 to 3.
        JsonArray correction = f.media(roomId, 1).getAsJsonArray("c").get(0).getAsJsonArray();
        assertEquals("c", correction.get(0).getAsString());
        assertEquals("I has a cat", correction.get(1).getAsString());
        assertEquals("I have a cat", correction.get(2).getAsString());
        assertTrue(correction.get(3).getAsString().matches("[0-3]+"));
        // The sent correction shows on the sender's side as a ChatRoomItemViewMine row.
        assertTrue(row(room, "I have a cat") instanceof ChatRoomItemViewMine);
    }

    @Test
    public void anotherUserTypingShowsUntilSixSecondsPass() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        ChatRoomActivity room = (ChatRoomActivity) f.open(roomId).current();
        ChatRoomFragment fragment = room.getChatRoomFragment();
        // pushes about another room, or about oneself, show nothing
        fragment.onTypingPush(new TypingPushData("t", "elsewhere", f.other.id, 3));
        fragment.onTypingPush(new TypingPushData("t", roomId, f.me.id, 3));
        assertTrue(shown(room, "...").isEmpty());

        // Only a push for this room from the other user adds the "..." row, and exactly one of it.
        fragment.onTypingPush(new TypingPushData("t", roomId, f.other.id, 3));
        assertEquals(1, shown(room, "...").size());
        // Seven seconds of looper time go past the six seconds named by the test, after which the
        // typing row is gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(shown(room, "...").isEmpty());
    }

    @Test
    public void anEmptyFieldSendsNothingAndAFailedSendStaysMarked() {
        ChatFixture f = new ChatFixture();
        String roomId = f.startRoom();
        Screens s = f.open(roomId);
        ChatRoomActivity room = (ChatRoomActivity) s.current();
        // A field of spaces counts as empty, so nothing reaches the server's messages.
        send(room, "   ");
        s.settle();
        assertTrue(f.room(roomId).messages.isEmpty());

        // With server.down set, the send never reaches the room's messages. down is cleared right
        // after settling so the remaining checks and later tests see a working server.
        f.server.down = true;
        send(room, "lost");
        s.settle();
        f.server.down = false;
        assertTrue(f.room(roomId).messages.isEmpty());
        // The failed message stays listed, with its send status mark visible.
        assertEquals(View.VISIBLE, row(room, "lost").findViewById(R.id.uiSendStatusMark).getVisibility());
    }
}
