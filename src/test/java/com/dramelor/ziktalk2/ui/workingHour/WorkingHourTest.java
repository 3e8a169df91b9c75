/*
 * One Robolectric test of the working-hours screen. A new user is logged in on the stub server,
 * WorkingHour2Activity is started by intent, Monday is checked and its start time is changed
 * through the picker dialog. Save is then expected to store the hours on the account's profile as
 * workingHoursUtc. Row 1 of uiHourContainer is Monday, with a default start of 10:00 AM and an end
 * left unchanged.
 */
package com.dramelor.ziktalk2.ui.workingHour;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.dramelor.ziktalk2.R;
import com.dramelor.ziktalk2.Screens;
import com.dramelor.ziktalk2.TestServer;
import com.dramelor.ziktalk2.TestUsers;
import com.dramelor.ziktalk2.stub.server.Store.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app opens the working-hours screen, so it is started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class WorkingHourTest {

    @Test
    public void checkedDaysWithPickedTimesAreSaved() {
        Account a = TestUsers.user(TestServer.get(), "Vic", 0);
        TestUsers.logIn(TestServer.get(), a);
        Screens s = Screens.start(new Intent(RuntimeEnvironment.getApplication(), WorkingHour2Activity.class));
        View monday = ((ViewGroup) s.view(R.id.uiHourContainer)).getChildAt(1);
        assertEquals("Mon", TestUsers.text(monday, R.id.uiDay));
        assertEquals("10:00 AM", TestUsers.text(monday, R.id.uiStart));

        monday.findViewById(R.id.uiCheckTouch).performClick();
        monday.findViewById(R.id.uiStart).performClick();
        TimePicker start = s.settle().view(R.id.uiStartHourPicker);
        start.setHour(8);
        start.setMinute(2); // the third quarter-hour step: 30
        s.click(R.id.uiOk);
        assertEquals("08:30 AM", TestUsers.text(monday, R.id.uiStart));

        s.click(R.id.uiSave);
        // Monday of the server's reference week (from Sunday 1970-01-04, UTC): 8:30 to 17:00
        long day = 4L * 24 * 3600 * 1000;
        // day is 4 × 86,400,000 = 345,600,000 ms; 510 and 1020 minutes add 30,600,000 and
        // 61,200,000, so the expected value is 376200000-406800000.
        assertEquals((day + 510 * 60000L) + "-" + (day + 1020 * 60000L), a.profile.get("workingHoursUtc").getAsString());
    }
}
