/*
 * Groups independent helpers: shifting "hour:minute" strings between device-local time and UTC by
 * whole hours, rendering a 24-hour time as 12-hour text with the AM/PM marker placed by locale,
 * cross-fading a loading overlay into content, and reading a whole file into memory. Only
 * readBytesFromPath depends on another method here.
 */
package com.dramelor.ziktalk2.andre

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Helper {
    fun localToUtc(localTime: String): String {
        val separator = localTime.indexOf(":")
        val localHour = Integer.valueOf(localTime.substring(0, separator))
        val tz = TimeZone.getDefault()

        // Only the hour moves; the raw offset is cut to whole hours, so daylight saving and any
        // half-hour part are not applied. With +9h, "03:30" gives 3 - 9 = -6, wrapped to 18, so
        // "18:30", with the hour not zero-padded.
        var utcHour = localHour - tz.rawOffset/1000/60/60
        if (utcHour >= 24) {
            utcHour -= 24
        }
        if (utcHour < 0) {
            utcHour += 24
        }

        return "" + utcHour + ":" + localTime.substring(separator + 1)
    }

    fun utcToLocal(utcTime: String): String {
        val separator = utcTime.indexOf(":")
        val utcHour = Integer.valueOf(utcTime.substring(0, separator))
        val tz = TimeZone.getDefault()

        // Mirror of localToUtc: with +9h, "18:30" gives 27, wrapped to "3:30".
        var localHour = utcHour + tz.rawOffset/1000/60/60
        if (localHour >= 24) {
            localHour -= 24
        }
        if (localHour < 0) {
            localHour += 24
        }

        return "" + localHour + ":" + utcTime.substring(separator + 1)
    }

    fun formatTwelveHour(hour: Int, minute: Int): String {
        val hourStr: String = String.format("%02d", hour)
        val minuteStr: String = String.format("%02d", minute)
        val time24: String = "$hourStr:$minuteStr"
        val locale = GlobalUtils.getCurrentLocale()

        // Only exactly ko_KR or ko puts the marker first, in that locale's wording; any other
        // locale gets US order, so hour 13, minute 5 gives "01:05 PM".
        return if (locale == Locale.KOREA ||
            locale == Locale.KOREAN) {
            SimpleDateFormat("a hh:mm", locale)
                .format(SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time24))
        } else {
            SimpleDateFormat("hh:mm a", Locale.US)
                .format(SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time24))
        }
    }


    /**
     * Same branching as formatTwelveHour, but the hour has no leading zero, so 13:05 gives "1:05
     * PM".
     */
    fun formatTwelveHourShort(hour: Int, minute: Int): String {
        val hourStr: String = String.format("%02d", hour)
        val minuteStr: String = String.format("%02d", minute)
        val time24: String = "$hourStr:$minuteStr"
        val locale = GlobalUtils.getCurrentLocale()

        return if (locale == Locale.KOREA ||
            locale == Locale.KOREAN) {
            SimpleDateFormat("a h:mm", locale)
                .format(SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time24))
        } else {
            SimpleDateFormat("h:mm a", Locale.US)
                .format(SimpleDateFormat("HH:mm", Locale.getDefault()).parse(time24))
        }
    }

    fun hideLoadingFrame(uiLoadingFrame: ViewGroup, uiContentFrame: ViewGroup, onFinished: (() -> Unit?)? = null) {
        // An overlay that is already GONE is left alone, so repeat calls neither restart the fade
        // nor fire onFinished again.
        if(uiLoadingFrame.visibility == View.GONE)
            return

        val animator = ValueAnimator()

        animator.duration = 250L

        animator.setFloatValues(0f, 1f)
        animator.setEvaluator(FloatEvaluator())
        // Over 250 ms the content rises from 0 to 1 opacity while the overlay falls from 1 to 0;
        // GONE is set only when the fade ends.
        animator.addUpdateListener {
            uiContentFrame.alpha = it.animatedValue as Float
            uiLoadingFrame.alpha = 1.0f - (it.animatedValue as Float)
        }
        animator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                uiLoadingFrame.visibility = View.GONE

                onFinished?.invoke()
            }
        })
        animator.start()
    }


    fun readBytes(file: File?) : ByteArray? {
        if (file == null)
            return null

        if (!file.exists())
            return null

        var fin : FileInputStream? = null
        try {
            fin = file.inputStream()

            var len = file.length()
            var buf = ByteArray(len.toInt())
            var off = 0
            // The loop stops when read yields 0 or -1, and a full buffer asks for 0 bytes. Any
            // exception is printed and gives null, and the stream is always closed.
            var nRead = fin.read(buf, off, len.toInt())
            while (nRead > 0) {
                off += nRead
                nRead = fin.read(buf, off, len.toInt() - off)
            }
            return buf

        } catch(e: Exception) {
            e.printStackTrace()

        } finally {
            fin?.close()
        }

        return null
    }

    fun readBytesFromPath(path: String?) : ByteArray? {
        return readBytes(File(path))
    }
}
