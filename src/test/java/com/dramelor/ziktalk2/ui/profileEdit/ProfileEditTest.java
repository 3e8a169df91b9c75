/*
 * Drives the profile editor through the Screens helper, reached from Home's More menu, and opens
 * each field's editor by tapping its list row. After each save it checks two things: the stub
 * server's stored profile on the Account, and the value the list row shows afterwards. The helpers
 * find a row by comparing a localized title string against the list's title-value and photo items,
 * so open and value both rely on row. Native graphics mode is needed so the photo test can write
 * and decode real JPEG bitmaps.
 */
package com.dramelor.ziktalk2.ui.profileEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.ui.home.HomeTest;
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitlePhotoInfo;
import com.dramelor.ziktalk2.ui.profileEdit.data.ProfileEditTitleValueInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The profile editor from More, its field editors, and a new profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest {

    /**
     * Reaches the editor the way a user does, through Home and then the More entry labelled
     * edit_user_profile. The assertion fails at once if that tap opened some other screen.
     */
    public static Screens profileEdit(Account a) {
        Screens s = HomeTest.more(HomeTest.home(a), R.string.edit_user_profile);
        assertTrue(s.current() instanceof ProfileEditActivity);
        return s;
    }

    /** The row with this title: its position in the list. */
    static int row(Screens s, int title) {
        // Walks the adapter's items rather than the laid-out children, so a row scrolled off
        // screen is still found.
        ListView list = s.view(R.id.uiList);
        String text = s.current().getString(title);
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Only title-value and photo items carry a title, so any other item is skipped.
            // Because && binds tighter than ||, each instanceof guards its own cast.
            if (o instanceof ProfileEditTitleValueInfo && text.equals(((ProfileEditTitleValueInfo) o).getTitle())
                    || o instanceof ProfileEditTitlePhotoInfo && text.equals(((ProfileEditTitlePhotoInfo) o).getTitle())) return i;
        }
        // A missing title fails the test instead of returning -1, so callers can use the result
        // directly as a position.
        throw new AssertionError("no row " + text);
    }

    static Screens open(Screens s, int title) {
        int i = row(s, title);
        ((ListView) s.view(R.id.uiList)).performItemClick(null, i, i);
        // settle runs the work queued by the click, so the caller types into whatever editor the
        // tap opened.
        return s.settle();
    }

    static String value(Screens s, int title) {
        // Only valid for title-value rows; a photo row would fail this cast.
        return ((ProfileEditTitleValueInfo) ((ListView) s.view(R.id.uiList)).getItemAtPosition(row(s, title))).getValue();
    }

    static String text(Account a, String key) {
        // Reads from the account's stored profile JSON; a key that was never saved makes get
        // return null, and the test then fails with an exception.
        return a.profile.get(key).getAsString();
    }

    @Test
    public void fieldEditorsSaveToTheServerAndTheListFollows() {
        Account a = HomeTest.user("Oli", 0);
        Screens s = profileEdit(a);

        // Each editor saves and returns to the list, and the row is read again afterwards, so one
        // check covers both the server write and the list refresh.
        open(s, R.string.name).type(R.id.uiName, "Oliver").type(R.id.uiForeignName, "올리버").click(R.id.uiSave);
        assertEquals("Oliver", text(a, "name"));
        assertEquals("올리버", text(a, "foreignName"));
        assertTrue(s.current() instanceof ProfileEditActivity);
        assertEquals("Oliver", value(s, R.string.name));

        open(s, R.string.gender).click(R.id.uiRadioGenderFemale).click(R.id.uiSave);
        // The server stores the choice as the number 2, while the row shows the word Female.
        assertEquals(2, a.profile.get("gender").getAsInt());
        assertEquals("Female", value(s, R.string.gender));

        // The picker's month is zero-based, so updateDate(1990, 2, 5) below is saved as
        // 1990-03-05.
        open(s, R.string.birthday);
        ((android.widget.DatePicker) s.view(R.id.uiDatePicker)).updateDate(1990, 2, 5);
        Locale locale = Locale.getDefault();
        // The original locale is restored in finally so later tests are unaffected; the saved date
        // must still use ASCII digits.
        Locale.setDefault(new Locale("ar")); // a phone in Arabic writes its own digits
        try {
            s.click(R.id.uiSave);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1990-03-05", text(a, "birthday"));
        assertEquals("1990-03-05", value(s, R.string.birthday));

        // Typing Japan into the country search filters the list, and its first child is taken as
        // the match. The server keeps the code JP, while the row shows the city followed by the
        // country name.
        open(s, R.string.location).click(R.id.uiCountry).type(R.id.uiSearchInput, "Japan");
        ((ListView) s.view(R.id.uiList)).getChildAt(0).performClick();
        s.settle().type(R.id.uiCity, "Osaka").click(R.id.uiSave);
        assertEquals("JP", text(a, "country"));
        assertEquals("Osaka, Japan", value(s, R.string.location));

        open(s, R.string.status_message).type(R.id.uiStatusMessage, "Learning Korean").click(R.id.uiSave);
        assertEquals("Learning Korean", text(a, "stsMsg"));

        // One click turns the switch off, as the false value proves, and the row then reads Do not
        // accept.
        open(s, R.string.accept_video_call).click(R.id.uiSwitchOnOff).click(R.id.uiSave);
        assertFalse(a.profile.get("acceptVideoCalls").getAsBoolean());
        assertEquals("Do not accept", value(s, R.string.accept_video_call));

        // This row opens no editor; tapping it copies the account id to the system clipboard,
        // which is read back here.
        open(s, R.string.my_id);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.id, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void newProfilePhotoIsUploadedAndItsWarningGoes() throws Exception {
        Account a = HomeTest.user("Pia", 0);
        Screens s = profileEdit(a);
        // The item is fetched before any tap so the same object can be checked later; its warning
        // and URL are expected to change on this object in place.
        ProfileEditTitlePhotoInfo photo = (ProfileEditTitlePhotoInfo) ((ListView) s.view(R.id.uiList)).getItemAtPosition(row(s, R.string.profile_photo));
        open(s, R.string.profile_photo);
        // A user with no photo gets the please_enter warning on this row.
        assertEquals(s.current().getString(R.string.please_enter), photo.getWarningMessage());
        // Opening the row sends a content-picking intent out of the app. answer returns the
        // picture as that intent's result, and then Done and Yes send the upload.
        assertEquals(Intent.ACTION_GET_CONTENT, s.outside.get(0).getAction());
        s.answer(Activity.RESULT_OK, new Intent().setData(picture(Color.RED))).click(R.id.uiDone).click(R.id.uiYes);

        assertTrue(s.current() instanceof ProfileEditActivity);
        String url = text(a, "profileImg");
        // The stored image URL points at a file on the stub server.
        assertTrue(url.startsWith(s.server.url() + "/files/"));
        assertEquals(url, photo.getUrl());
        assertEquals("", photo.getWarningMessage());

        open(s, R.string.profile_photo); // a second photo is the one uploaded, not the first again
        s.answer(Activity.RESULT_OK, new Intent().setData(picture(Color.BLUE))).click(R.id.uiDone).click(R.id.uiYes);
        int pixel;
        // Downloads whatever the profile now points to and samples a pixel inside the image. JPEG
        // compression shifts exact colours, hence the loose thresholds: mostly blue, little red,
        // with the hex value as the failure message.
        try (InputStream in = new URL(text(a, "profileImg")).openStream()) {
            pixel = BitmapFactory.decodeStream(in).getPixel(10, 10);
        }
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    /** A 300x200 picture of one colour in the gallery. */
    private static Uri picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // createTempFile gives every call its own file, so the red and blue pictures never
        // overwrite each other.
        File file = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void tooShortIntroIsRefusedAndNothingIsSent() {
        Account a = HomeTest.user("Quinn", 0);
        // The eight-character intro is below the minimum length, so Save shows
        // error_too_short_intro and the profile never gets an intro key.
        Screens s = open(profileEdit(a), R.string.self_intro);
        s.type(R.id.uiIntroduction, "Hi there").click(R.id.uiSave);
        assertEquals(s.current().getString(R.string.error_too_short_intro), Screens.toast());
        assertFalse(a.profile.has("intro"));

        // The longer text passes, is stored exactly as typed, and the editor goes back to the
        // list.
        s.type(R.id.uiIntroduction, "I teach Korean and love hiking.").click(R.id.uiSave);
        assertEquals("I teach Korean and love hiking.", text(a, "intro"));
        assertTrue(s.current() instanceof ProfileEditActivity);
    }

    @Test
    public void tagsNeedTwoAndLoseCommasAndBlanks() {
        Account a = HomeTest.user("Rui", 0);
        Screens s = open(profileEdit(a), R.string.tag);
        RecyclerView list = s.view(R.id.uiList);
        // The two tag inputs sit at children 1 and 3 of the laid-out list; these indices follow
        // the editor's row layout.
        android.widget.EditText first = list.getChildAt(1).findViewById(R.id.uiInput);
        // The comma is removed while the text is set, before any save, and a toast explains why.
        first.setText("k,pop");
        assertEquals("kpop", first.getText().toString());
        assertEquals(s.current().getString(R.string.tag_input_comma_error), Screens.toast());
        // A single tag is not enough: Save is refused with minimum_tags_required, and the stored
        // tags array stays empty.
        s.click(R.id.uiSave);
        assertEquals(s.current().getString(R.string.minimum_tags_required), Screens.toast());
        assertEquals(0, a.profile.getAsJsonArray("tags").size());

        ((android.widget.EditText) list.getChildAt(3).findViewById(R.id.uiInput)).setText("hiking");
        s.click(R.id.uiSave);
        // Both tags are sent in input order, and the row shows their count as text.
        assertEquals("[\"kpop\",\"hiking\"]", a.profile.get("tags").toString());
        assertEquals("2", value(s, R.string.tag));
    }

    @Test
    public void aTagLosesItsBlanksWhenSaveComesWhileItIsTyped() {
        Account a = HomeTest.user("Rui", 0);
        Screens s = open(profileEdit(a), R.string.tag);
        RecyclerView list = s.view(R.id.uiList);
        ((android.widget.EditText) list.getChildAt(1).findViewById(R.id.uiInput)).setText("k pop");
        ((android.widget.EditText) list.getChildAt(3).findViewById(R.id.uiInput)).setText("hiking");
        // Save follows setText with no settle in between, so the blank in the first tag must also
        // be stripped at save time; the stored result matches the comma case.
        s.click(R.id.uiSave);
        assertEquals("[\"kpop\",\"hiking\"]", a.profile.get("tags").toString());
    }

    @Test
    public void languagesNeedANativeOneBeforeSaving() {
        Account a = HomeTest.user("Sam", 0);
        String langs = text(a, "langs"); // one language, native (level 5)
        Screens s = open(profileEdit(a), R.string.my_languages);
        ((android.view.ViewGroup) s.view(R.id.uiLanguageContainer)).getChildAt(0).performClick();
        s.settle().click(R.id.dialog_two_button_hyob_button_positive);
        s.click(R.id.uiSave);
        assertEquals(s.current().getString(R.string.please_add_native_language), Screens.toast());
        // The save is refused before anything is sent, so the stored langs string is unchanged.
        assertEquals(langs, text(a, "langs"));
    }
}
