/*
 * Checks Helper's time conversions under changed default time zones and locale qualifiers. The
 * default zone is saved when the test object is built and restored after each test, so later tests
 * keep the JVM's zone.
 */
package com.dramelor.ziktalk2.andre;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The times that subscription and working-hour screens show and send. */
@RunWith(RobolectricTestRunner.class)
public class HelperTimeTest {
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void localAndUtcHoursWrapAroundTheDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        // Seoul is UTC+9, so 03:30 local falls on the previous UTC day. Only the hour is kept:
        // 18:30.
        assertEquals("18:30", Helper.INSTANCE.localToUtc("03:30"));
        // The conversion back prints the hour without a leading zero.
        assertEquals("3:30", Helper.INSTANCE.utcToLocal("18:30"));
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        // An evening local time wraps forward past midnight to an early UTC hour.
        assertEquals("2:05", Helper.INSTANCE.localToUtc("18:05"));
    }

    @Test
    public void twelveHourTimesFollowTheDeviceLanguage() {
        // setQualifiers switches the locale of the running configuration, and the formatting
        // follows it.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("02:05 PM", Helper.INSTANCE.formatTwelveHour(14, 5));
        // Hour 0 is shown as 12 AM, not 0.
        assertEquals("12:00 AM", Helper.INSTANCE.formatTwelveHour(0, 0));
        RuntimeEnvironment.setQualifiers("ko-rKR");
        assertEquals("오후 2:05", Helper.INSTANCE.formatTwelveHourShort(14, 5));
    }
}
