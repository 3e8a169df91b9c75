/*
 * Reads the device locale, date fields and time picker values for the screens.
 */
package com.dramelor.ziktalk2.andre

import android.content.res.Resources
import android.widget.TimePicker
import androidx.core.os.ConfigurationCompat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Locale and date helpers shared by the screens. */
object GlobalUtils {
    /**
     * Reads the system configuration, so it gives the device locale even if the app's resources
     * use another one. It falls back to the default locale when the list is empty.
     */
    @JvmStatic
    fun getCurrentLocale(): Locale =
        ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0] ?: Locale.getDefault()

    /** 0 for Sunday through 6 for Saturday. */
    @JvmStatic
    fun getDayOfWeek(date: Date?): Int = field(date, Calendar.DAY_OF_WEEK) - 1

    @JvmStatic
    fun getHourOfDay(date: Date?): Int = field(date, Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getMinuteOfHour(date: Date?): Int = field(date, Calendar.MINUTE)

    /**
     * Uses a new Calendar each call, in the default time zone, and a null date means now.
     * DAY_OF_WEEK runs from 1 for Sunday to 7, hence the minus one in getDayOfWeek.
     */
    private fun field(date: Date?, field: Int): Int = Calendar.getInstance().apply { date?.let { time = it } }.get(field)

    /**
     * The picker's hour is 0 to 23 even when it shows 12-hour time.
     */
    @JvmStatic
    fun getTimePickerHour(picker: TimePicker): Int = picker.hour

    @JvmStatic
    fun getTimePickerMinute(picker: TimePicker): Int = picker.minute

    @JvmStatic
    fun setTimePickerHour(picker: TimePicker, hour: Int) {
        picker.hour = hour
    }

    @JvmStatic
    fun setTimePickerMinute(picker: TimePicker, minute: Int) {
        picker.minute = minute
    }
}
