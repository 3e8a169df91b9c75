/*
 * Shows the user's call history as one scrolling list whose rows sit under date headers: today,
 * yesterday, then one header per calendar month. buildListItems turns the CallRecord list from
 * G.callHistoryManager into a flat run of CallHistoryDateInfo headers and CallHistoryUserInfo
 * rows, which CallHistoryAdapter draws. The list is built in onCreate and rebuilt in full whenever
 * the manager calls onHistoryChanged. The activity is that listener only from onCreate until
 * onDestroy.
 */
package com.dramelor.ziktalk2.ui.callHistory

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.CallRecord
import com.dramelor.ziktalk2.domain.call.CallHistoryListener
import com.dramelor.ziktalk2.ui.main.MainActivity
import com.dramelor.ziktalk2.ui.reusable.ExtraLinearLayoutManager
import com.dramelor.ziktalk2.utils.UIUtils
import org.apache.commons.lang3.time.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class CallHistoryActivity:AppCompatActivity(), CallHistoryListener {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CallHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }
    private lateinit var mAdapter: CallHistoryAdapter

    // Months since January 1900, used to group and order older records by month.
    private fun monthIndex(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        val year = cal.get(Calendar.YEAR) - 1900
        val month = cal.get(Calendar.MONTH)
        // For a date in March 2024 this gives year 124 and month 2 (Calendar months start at 0),
        // so 124 * 12 + 2 = 1490. Consecutive months differ by one, so sorting these keys puts
        // months in time order.
        return year * 12 + month
    }
    /**
     * No records gives an empty list, so no headers appear at all. Records are read from last to
     * first, so inside each section they appear in the reverse of the input order.
     */
    private fun buildListItems(list: List<CallRecord>): List<CallHistoryInfo> {
        if (list.isEmpty())
            return emptyList()

        val now = Date()
        // Yesterday is now minus one day, compared by calendar day. A record from earlier this
        // month but before yesterday therefore lands in the current month's bucket, after the
        // yesterday section.
        val yesterday = DateUtils.addDays(now, -1)
        val today = mutableListOf<CallRecord>()
        val yesterdays = mutableListOf<CallRecord>()
        val monthly = ConcurrentHashMap<Int, MutableList<CallRecord>>()
        for (index in list.indices.reversed()) {
            val callRecord = list[index]
            when {
                DateUtils.isSameDay(now, callRecord.date) -> {
                    today.add(callRecord)
                }
                DateUtils.isSameDay(yesterday, callRecord.date) -> {
                    yesterdays.add(callRecord)
                }
                else -> {
                    // Records from neither today nor yesterday, including any dated after today,
                    // are grouped by month. Their date must be non-null here because of the !!
                    // assertion.
                    val monthIndex = monthIndex(callRecord.date!!)
                    if (!monthly.containsKey(monthIndex)) {
                        monthly[monthIndex] = mutableListOf()
                    }
                    monthly[monthIndex]?.add(callRecord)
                }
            }
        }
        val output = mutableListOf<CallHistoryInfo>()
        if (today.size > 0) {
            val todayString = this.getString(R.string.today)
            CallHistoryDateInfo(todayString).let {
                output.add(it)
            }
            for (callRecord in today) {
                callRecord.let {
                    val callHistoryUserInfo = CallHistoryUserInfo(it)
                    output.add(callHistoryUserInfo)
                }
            }
        }
        if (yesterdays.size > 0) {
            val yesterdayString = this.getString(R.string.yesterday)
            CallHistoryDateInfo(yesterdayString).let {
                output.add(it)
            }
            for (callRecord in yesterdays) {
                callRecord.let {
                    val callHistoryUserInfo = CallHistoryUserInfo(it)
                    output.add(callHistoryUserInfo)
                }
            }
        }
        val dateFormat = this.getString(R.string.month_format)
        val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
        // Month sections follow in ascending key order, earliest month first. A bucket is only
        // created just before a record is added to it, so the size filter never drops one.
        monthly.entries.sortedBy { it.key }.map { it.value }.filter {
            it.size > 0
        }.forEach {
            // The header label is the month of the bucket's first record, formatted with the
            // month_format string resource. The current date is used only if that record's date is
            // null.
            val date = it[0].date ?: Date()
            val monthString = sdf.format(date)
            CallHistoryDateInfo(monthString).let {dateInfo->
                output.add(dateInfo)
            }
            it.forEach { callRecord ->
                callRecord.let {
                    val callHistoryUserInfo = CallHistoryUserInfo(it)
                    output.add(callHistoryUserInfo)
                }
            }
        }
        return output
    }
    /**
     * Called by the call history manager. It discards every row and rebuilds from the full record
     * list, so any change redraws the whole list.
     */
    override fun onHistoryChanged(records: List<CallRecord>) {
        mAdapter.items.clear()
        mAdapter.items.addAll(buildListItems(records))
        mAdapter.notifyDataSetChanged()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_call_history)
        this.findViewById<ImageView>(R.id.uiBalloonGuestIcon).setImageResource(UIUtils.getRandomBalloonDrawable())
        this.findViewById<TextView>(R.id.uiBalloonGuestGuideText).setText(R.string.call_history_empty_guest_android)
        this.findViewById<ImageView>(R.id.uiBalloonNormalIcon).setImageResource(UIUtils.getRandomBalloonDrawable())
        this.findViewById<TextView>(R.id.uiBalloonNormalGuideText).setText(R.string.call_history_empty)
        // The empty-state panel is chosen once, from the records present at creation. The guest
        // panel shows for guests, the plain empty panel for other users, and neither shows when
        // records exist.
        val isEmpty = G.callHistoryManager.records.isEmpty()
        val isGuest = G.isGuest()
        findViewById<ConstraintLayout>(R.id.uiContainerEmpty).visibility = if(isEmpty && !isGuest) View.VISIBLE else View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.uiContainerGuest).visibility = if(isEmpty && isGuest) View.VISIBLE else View.INVISIBLE

        mAdapter = CallHistoryAdapter(this)
        mAdapter.items.addAll(buildListItems(G.callHistoryManager.records))
        mAdapter.notifyDataSetChanged()
        // This is registered only after mAdapter is assigned, because onHistoryChanged uses the
        // lateinit adapter and would throw if it were called first.
        G.callHistoryManager.setListener(this)
        mAdapter.setEndlessScrollListener(object: EndlessScrollListener {
            private var lastLoadTime = 0L
            override fun onScroll(position: Int): Boolean {
                ZLog.d("CallHistoryFragment", "onLoadMore : position=$position")
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastLoadTime > 10) {
                    lastLoadTime = currentTime
                }
                return true
            }
        })
        this.findViewById<RecyclerView>(R.id.uiListCallHistory).setAdapter(mAdapter)
        this.findViewById<RecyclerView>(R.id.uiListCallHistory).setItemViewCacheSize(7)
        this.findViewById<RecyclerView>(R.id.uiListCallHistory).setLayoutManager(ExtraLinearLayoutManager(this).apply {
            withExtraLayoutSpace(Utils.dpToPx(360))
        })
        this.findViewById<TextView>(R.id.uiBottomGuestRegister).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                MainActivity.startRegister(this@CallHistoryActivity)
            }
        })
    }

    override fun onDestroy() {
        // The listener is cleared before teardown so the manager stops calling onHistoryChanged on
        // this finished activity.
        G.callHistoryManager.setListener(null)
        super.onDestroy()
    }
}
