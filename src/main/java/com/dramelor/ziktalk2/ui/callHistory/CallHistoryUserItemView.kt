/*
 * Renders one row of the call history, with the photo, the name, an arrow icon for the call type,
 * and a date plus the duration in minutes. The layout is inflated once in init, and bind can be
 * called again to point the row at another record, as happens when a list row is recycled. Tapping
 * or long-pressing the row opens CallHistoryDialog for whichever record was bound last.
 */
package com.dramelor.ziktalk2.ui.callHistory

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.CallRecord
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.DateFormat

import kotlin.math.ceil

@SuppressLint("ViewConstructor")
class CallHistoryUserItemView(val activity: AppCompatActivity) : LinearLayout(activity) {

    /**
     * Only bind sets this, so a tap before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCallRecord: CallRecord

    init{
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_call_history_user_item, this)
        findViewById<LinearLayout>(R.id.uiRoot).setOnClickListener { CallHistoryDialog.show(activity, mCallRecord)  }
        findViewById<LinearLayout>(R.id.uiRoot).setOnLongClickListener {
            CallHistoryDialog.show(activity, mCallRecord)
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(callRecord: CallRecord){
        this.mCallRecord = callRecord

        val profile = callRecord.profile!!

        val manager = Glide.with(activity)
        manager.applyDefaultRequestOptions(RequestOptions().placeholder(R.drawable.nobody_64dp))
        manager.load(profile.profilePhotoUrl).into(findViewById<CommonProfileImageView>(R.id.uiProfileImage).photo)
        findViewById<TextView>(R.id.uiName).text = profile.name

        // Types 1 and 3 share one arrow, turned 180 degrees for type 3, and types 2 and 4 use the
        // missed-call arrow in the off colour. Any other type leaves the icon as the previous bind
        // set it.
        when (callRecord.type){
            1 -> {
                findViewById<ImageView>(R.id.uiCallType).setImageResource(R.drawable.icon_arrow_start_9dp)
                findViewById<ImageView>(R.id.uiCallType).rotation = 0f
                findViewById<ImageView>(R.id.uiCallType).setColorFilter(ContextCompat.getColor(activity, R.color.on))
            }
            2 -> {
                findViewById<ImageView>(R.id.uiCallType).setImageResource(R.drawable.icon_arrow_start_miss2_9dp)
                findViewById<ImageView>(R.id.uiCallType).rotation = 0f
                findViewById<ImageView>(R.id.uiCallType).setColorFilter(ContextCompat.getColor(activity, R.color.off))
            }
            3 -> {
                findViewById<ImageView>(R.id.uiCallType).setImageResource(R.drawable.icon_arrow_start_9dp)
                findViewById<ImageView>(R.id.uiCallType).rotation = 180f
                findViewById<ImageView>(R.id.uiCallType).setColorFilter(ContextCompat.getColor(activity, R.color.on))
            }
            4 -> {
                findViewById<ImageView>(R.id.uiCallType).setImageResource(R.drawable.icon_arrow_start_miss2_9dp)
                findViewById<ImageView>(R.id.uiCallType).rotation = 180f
                findViewById<ImageView>(R.id.uiCallType).setColorFilter(ContextCompat.getColor(activity, R.color.off))
            }
        }

        // The int is read as a style constant, and YEAR_FIELD is 1, the same value as LONG, so
        // dates use the locale's long form.
        val simpleDateFormat = DateFormat.getDateInstance(DateFormat.YEAR_FIELD)
        // Calls under 60 seconds show no duration, only the date.
        if (callRecord.durationSeconds >= 60){
            // The division is on integers, so ceil receives a whole number. For example, 150
            // seconds gives 150/60 = 2 and is shown as "(2" plus the minute abbreviation.
            val duration = " (" + ceil((callRecord.durationSeconds / 60).toDouble()).toInt() +
                    activity.getString(R.string.abbreviation_for_minute_android) + ")"
            if (callRecord.date == null){
                findViewById<TextView>(R.id.uiTime).text = duration
            }else{
                findViewById<TextView>(R.id.uiTime).text = simpleDateFormat.format(callRecord.date!!) + duration
            }
        }else{
            if (callRecord.date == null){
                // With no date and a call under a minute, the row shows a single space.
                findViewById<TextView>(R.id.uiTime).text = " "
            }else{
                findViewById<TextView>(R.id.uiTime).text = simpleDateFormat.format(callRecord.date!!)
            }
        }
    }
}
