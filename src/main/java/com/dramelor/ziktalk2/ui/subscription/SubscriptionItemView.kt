/*
 * Renders one SubscriptionData as a list row showing the weekday selection, purchase, expiry and
 * hold dates, amount, local charge time and used-of-total count. bindData fills every field and
 * must run before any click, because onClick reads mData. The settings area is visible only while
 * the subscription is neither cancelled nor used up. Tapping it opens
 * SubscriptionSettingDialogFragment through the host activity's support fragment manager.
 */
package com.dramelor.ziktalk2.ui.subscription

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.GlobalUtils
import com.dramelor.ziktalk2.andre.Helper
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.data.SubscriptionData
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.utils.RArrays
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SubscriptionItemView : FrameLayout, View.OnClickListener {

    constructor(context: Context) : super(context) {
        initView()
    }

    /**
     * Set only by bindData; reading it earlier, as onClick does, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mData: SubscriptionData

    // Converts a 24-hour "H:mm" time to 12-hour form; Korean locales put the AM/PM marker first
    private fun convertTo12Hour(time: String): String {
        val locale = GlobalUtils.getCurrentLocale()
        val sdf: SimpleDateFormat = SimpleDateFormat("H:mm", locale)
        // For example, "13:05" becomes "1:05 PM"; non-Korean locales always format with Locale.US.
        val parsedTime: Date = sdf.parse(time)
        val resultText = if (locale == Locale.KOREA || locale == Locale.KOREAN) {
            val formattedTime: SimpleDateFormat = SimpleDateFormat("a h:mm", locale)
            formattedTime.format(parsedTime)
        } else {
            val formattedTime: SimpleDateFormat = SimpleDateFormat("h:mm a", Locale.US)
            formattedTime.format(parsedTime)
        }
        return resultText
    }

    private fun initView() {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout's children here, which triggers
        // onViewAdded and wires the settings click.
        inflater.inflate(R.layout.view_subscription_item, this)
    }

    private fun getSupportFragmentManager(): FragmentManager {
        // The host activity is cast to AppCompatActivity; any other activity type throws
        // ClassCastException.
        return (Utils.getActivity(context) as AppCompatActivity).supportFragmentManager
    }

    @SuppressLint("SetTextI18n")
    fun bindData(data: SubscriptionData) {
        mData = data

        // days holds one character per weekday, and "{s}" receives GlobalHelper.countChar(days,
        // '1').
        findViewById<TextView>(R.id.uiTitle).text =
            G.context.getString(R.string.subscription_ticket_title).replace("{s}",GlobalHelper.countChar(mData.days!!, '1').toString())


        // WeekDays

        var days = G.context.getString(R.string.subscription_ticket_day) + ": "
        run {
            val temp = data.days!!
            val count = temp.length
            // If the length differs from RArrays.weekdays, the loop is skipped and the label stays
            // as just the prefix.
            if (count != RArrays.weekdays.size) return@run

            for (i in 0 until count) {
                if (temp[i] == '0') continue

                // days already holds the prefix, so every name is appended with a leading space;
                // for "1010000", weekdays[0] and weekdays[2] are added.
                days += if (days.isEmpty()) RArrays.weekdays[i] else " " + RArrays.weekdays[i]
            }
        }

        findViewById<TextView>(R.id.uiDays).text = days

        // Purchase Date

        val timestamp = Calendar.getInstance()
        val format = SimpleDateFormat(G.context.getString(R.string.date_format), Locale.getDefault())

        // Stored values are Unix seconds, so they are scaled to milliseconds. The same Calendar is
        // reused for every date and is reset before each format call.
        timestamp.setTimeInMillis(data.purchaseDateUnixSeconds * 1000)
        findViewById<TextView>(R.id.uiPurchaseDate).text = G.context.getString(R.string.subscription_ticket_purchase_date) + ": " + format.format(timestamp.time)

        // Expiration Date

        if (data.expiryDateUnixSeconds != null) {
            timestamp.setTimeInMillis(data.expiryDateUnixSeconds!! * 1000)
            findViewById<TextView>(R.id.uiExpirationDate).apply {
                text = G.context.getString(R.string.subscription_ticket_expiration_date) + ": " + format.format(timestamp.time)
                visibility = VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.uiExpirationDate).apply {
                visibility = GONE
            }
        }

        // Hold Date

        if (data.holdDateUnixSeconds != null) {
            timestamp.setTimeInMillis(data.holdDateUnixSeconds!! * 1000)
            findViewById<TextView>(R.id.uiHold).apply {
                text = G.context.getString(R.string.subscription_ticket_hold).replace("{s}", format.format(timestamp.time))
                visibility = VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.uiHold).apply {
                visibility = GONE
            }
        }

        findViewById<TextView>(R.id.uiAmount).text = GlobalHelper.ratioToPercentInt(mData.amount).toString()
        // Helper.utcToLocal's result goes straight into convertTo12Hour, whose parser expects
        // "H:mm".
        findViewById<TextView>(R.id.uiChargeTime).text = convertTo12Hour(Helper.utcToLocal(data.chargeTime!!))
        findViewById<TextView>(R.id.uiCount).text = String.format("%d / %d", mData.countCur, mData.countMax)

        // Cancelled shows Cancelled and hides the settings area. Active (countCur < countMax)
        // shows the settings area and returns early. Otherwise, for example countCur 10 with
        // countMax 10, Expired shows and the settings area is hidden.
        if (mData.cancelled) {
            findViewById<TextView>(R.id.uiCancelled).apply {
                visibility = VISIBLE

            }
            findViewById<TextView>(R.id.uiExpired).visibility = GONE
        } else {
            findViewById<TextView>(R.id.uiCancelled).visibility = GONE

            if (mData.countCur < mData.countMax) {
                findViewById<TextView>(R.id.uiExpired).visibility = GONE
                findViewById<FrameLayout>(R.id.uiSettingsTouch).visibility = VISIBLE
                return
            } else
                findViewById<TextView>(R.id.uiExpired).visibility = VISIBLE
        }

        findViewById<FrameLayout>(R.id.uiSettingsTouch).visibility = GONE
    }

    override fun onClick(view: View?) {
        // Only the settings area is registered with this listener.
        if (view == findViewById<FrameLayout>(R.id.uiSettingsTouch)) {
            val dialog = SubscriptionSettingDialogFragment.newInstance(mData.id!!)
            dialog.show(getSupportFragmentManager(), null)
        }
    }

    /**
     * Runs for each child attached to this FrameLayout, including during initView's inflate, and
     * registers this view as the settings area's click listener each time.
     */
    override fun onViewAdded(view: View?) {
        findViewById<FrameLayout>(R.id.uiSettingsTouch).setOnClickListener(this)
    }
}
