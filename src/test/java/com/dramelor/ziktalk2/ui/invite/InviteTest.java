/*
 * Covers three invitation flows: choosing phone contacts and sending SMS invitations that the stub
 * server records, sharing and copying the referral link from Home's wallet tab, and the invite
 * screen closing when it is started without a title. Contacts is a content provider registered
 * under the contacts authority, so the screen reads the rows this test adds. The PeopleFixture
 * helpers wait for list rows, find them by their text and click their item views. Each test logs
 * in its own uniquely named account on the shared server.
 */
package com.dramelor.ziktalk2.ui.invite;

import static com.dramelor.ziktalk2.ui.people.PeopleFixture.await;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.holder;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.logIn;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.user;
import static com.dramelor.ziktalk2.ui.people.PeopleFixture.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.nexus.Nexus;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.stub.server.Store.Account;
import com.dramelor.ziktalk2.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Inviting friends: from the phone's contacts by SMS, and the invitation link shared from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /** The phone's contacts: what the test puts there. */
    public static class Contacts extends ContentProvider {
        /**
         * The cursor is static so that rows can be added before the provider instance is created;
         * every query returns this same cursor.
         */
        static final MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});

        @Override public boolean onCreate() { return true; }
        /**
         * Rewinding to before the first row lets each query read every row; the projection,
         * selection and sort order are ignored.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final StubServer s = TestServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void invitationsGoBySmsToTheChosenContactsAndTheServerCountsThem() {
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0);
        logIn(s, me);
        // These rows are added before the provider is registered and before the screen starts, so
        // the first query already sees them.
        Contacts.rows.addRow(new Object[]{"Bob", "010-3333-4444"});
        Contacts.rows.addRow(new Object[]{"Ann", "+82 10-1111-2222"});
        // This row has the same digits as the previous one in another format, and the list shows
        // only the first of the two names.
        Contacts.rows.addRow(new Object[]{"Ann again", "+8210 1111 2222"});
        // The registration routes the app's contact queries to the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        // The permissions and the telephony feature are set before the activity is built, so they
        // already hold during its setup.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        // The title extra is required; the last test shows that the screen finishes without it.
        Intent intent = new Intent(app, InviteActivity.class).putExtra(InviteActivity.EXTRA_KEY_TITLE, "Invite friends");
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.uiList);
        // The test waits until both contacts are listed and the invitation link has loaded into
        // uiUrl.
        await(() -> withText(list, "Ann") != null && withText(list, "Bob") != null && ((TextView) a.findViewById(R.id.uiUrl)).length() > 0);
        assertTrue(withText(list, "Ann again") == null);

        // Clicking the item views selects the two contacts, and the send button then becomes
        // visible.
        holder(withText(list, "Ann"), InvitePhoneInfoItemView.class).performClick();
        holder(withText(list, "Bob"), InvitePhoneInfoItemView.class).performClick();
        TextView send = a.findViewById(R.id.uiSendInvitations);
        assertEquals(View.VISIBLE, send.getVisibility());
        // two new friends at 1000 gems each, and the first step (one friend) passed: 1000 more
        assertTrue(send.getText().toString().contains("3000"));

        send.performClick();
        // The send needs confirming in a two-button dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_button_hyob_button_positive).performClick();
        // The server stores the numbers as digits only, e.g. "+82 10-1111-2222" becomes
        // 821011112222 and "010-3333-4444" becomes 01033334444.
        await(() -> me.referredPhones.size() == 2);
        assertTrue(me.referredPhones.contains("821011112222") && me.referredPhones.contains("01033334444"));
        // The shadow SmsManager keeps the parameters of the last text it sent.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // the app appends its parameters to the link's query
        assertTrue(sms.getText().contains(s.url() + "/invite?code=" + me.referralCode + "&s=s&t=text"));
    }

    @Test
    public void theWalletsInviteButtonSharesTheLinkAndCopyLinkCopiesIt() {
        Account me = user(s, TestServer.unique("Me"), "en/5", "ko/2", 0, 0);
        logIn(s, me);
        Nexus.INSTANCE.launchAuto(); // as the app does at its start: the referral info comes with it
        Screens screens = Screens.launch();
        screens.current().findViewById(R.id.view_tabbar_button_wallet).findViewById(R.id.button).performClick();
        // The wallet page is built after the tab click, so the test waits for its invite button.
        await(() -> screens.current().findViewById(R.id.view_wallet_button_invite) != null);
        // The invite button opens a dialog, and that dialog's button sends out a share chooser.
        screens.click(R.id.view_wallet_button_invite).click(R.id.dialog_invite_button);
        Intent chooser = screens.outside.get(screens.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Starting the chooser's first extra initial intent does the copying.
        Screens.start((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link has none of the extra parameters that the SMS text carries.
        assertEquals(s.url() + "/invite?code=" + me.referralCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theScreenOpenedWithoutItsTitleCloses() {
        // Without EXTRA_KEY_TITLE the screen finishes during its setup.
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class, new Intent(app, InviteActivity.class)).setup().get();
        assertTrue(a.isFinishing());
    }
}
