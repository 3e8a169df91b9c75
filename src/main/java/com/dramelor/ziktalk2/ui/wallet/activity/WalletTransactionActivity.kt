/*
 * Shows the reward transaction history of the user in G.userId as a paged list, narrowed by
 * direction and by period. onCreate sets the default filters and requests page 1 through NexusNew.
 * Each reply goes to handleLoadResult, which appends rows to adapter.allItems and reruns
 * applyFilters; applyFilters rebuilds the rows the adapter shows. A scroll listener, added when
 * page 1 arrives, asks for further pages. The page, loadingMore and lastPageReached fields are
 * shared by the request, reply and scroll code so that requests do not overlap and stop at the
 * end.
 */
package com.dramelor.ziktalk2.ui.wallet.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.newapi.RewardType
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryData
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryResponseDto
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.roundToInt

class WalletTransactionActivity : AppCompatActivity() {

    private val adapter= WalletTransactionAdapter()
    /**
     * Number of the last page requested: starts at 1, is raised by loadNextPage and is stepped
     * back when a later page fails.
     */
    private var page:Int =1
    /**
     * True while a next-page request is outstanding, so the scroll listener does not start a
     * second one.
     */
    private var loadingMore:Boolean =false
    private var lastPageReached:Boolean =false

    /**
     * These labels are compared with string resources. initDefaults must assign them before any
     * reply is handled.
     */
    private lateinit var selectedHistoryLog:String
    private lateinit var selectedPeriod:String

    /**
     * Shows the full-screen spinner for the first page or while nothing is shown, and the footer
     * spinner otherwise. It then requests that page of TREND rewards.
     */
    private fun loadPage(pageNumber: Int) {
        if (pageNumber==1 || adapter.filteredItems.size ==0) {
            findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressbar).visibility = View.VISIBLE
        }
        else{
            findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressba_load_more).visibility = View.VISIBLE
        }
        NexusNew.getUserTransactionHistoryByType(
            G.userId,
            G.ticket,
            RewardType.TREND,
            pageNumber,
            OnResultListener<UserTransactionHistoryResponseDto> {handleLoadResult(pageNumber,it)},
            OnResultListener<Throwable> {
                // On failure both spinners are hidden and the empty view appears if no rows are
                // shown. Page is stepped back so that the next scroll asks for the same page
                // again; a failed page 4 leaves page at 3.
                findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressbar).visibility= View.GONE
                findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressba_load_more).visibility= View.GONE
                if (adapter.filteredItems.size == 0) {
                    findViewById<ConstraintLayout>(R.id.constraintNoHistory).visibility = View.VISIBLE
                }
                if (pageNumber > 1) page = pageNumber - 1
                loadingMore = false
            }
        )
    }
/**
 * All returns list unchanged. The other two choices are built from adapter.allItems, not from
 * list.
 */
private fun filterByDirection(list:List<UserTransactionHistoryData>, history:String): List<UserTransactionHistoryData> {

    return   if(history==getString(R.string.all)) list
    else if(history==getString(R.string.income)) getReceivedHistory().toList()
    else getSentHistory().toList()
}

private fun filterByPeriod(
    period: String,
    list: List<UserTransactionHistoryData>
): List<UserTransactionHistoryData> {

    // Only the exact one-month and three-month labels are recognised. Any other text goes to
    // filterByCustomRange as a range.
    return  if (period==getString(R.string._1month))  filterLastMonth(list)
    else if (period==getString(R.string._3months))  filterLastThreeMonths(list)
    else filterByCustomRange(list,period)

}
    private fun parseShortDate(text: String?): Date? {
        return try {
            shortDateFormat.parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

/**
 * A row counts as sent when its sender name equals the profile name, and getReceivedHistory takes
 * the complement, so each row lands in exactly one of the two. WalletTransactionViewHolder decides
 * direction by sender id instead.
 */
private fun getSentHistory(): MutableList<UserTransactionHistoryData> {
    val sent = mutableListOf<UserTransactionHistoryData>()
    adapter.allItems.forEach { item ->
        if(item.from_name == G.userProfile?.name){
            sent.add(item)
        }
    }
    return sent
}
private fun getReceivedHistory(): MutableList<UserTransactionHistoryData> {
    val received = mutableListOf<UserTransactionHistoryData>()
    adapter.allItems.forEach { item ->
        if(item.from_name != G.userProfile?.name){
            received.add(item)
        }
    }
    return received
}
/**
 * Keeps rows created strictly after the moment 30 days before now. Rows whose date fails to parse
 * are dropped.
 */
private fun filterLastMonth(list: List<UserTransactionHistoryData>): List<UserTransactionHistoryData> {
    val calendar = Calendar.getInstance().apply {
        time = Date()
        add(Calendar.DAY_OF_YEAR,-30)
    }
    val sent = mutableListOf<UserTransactionHistoryData>()
    list.forEach { item ->
        val createAt = parseIsoDate(item.createAt)
        createAt?.let {
            if (it.after(calendar.time)) {
                sent.add(item)
            }
        }
    }
    return sent
}
    // The period text has the form "start ~ end", both in the short date format.
    private fun filterByCustomRange(
        list: List<UserTransactionHistoryData>,
        period: String
    ):List<UserTransactionHistoryData>{
        // Uses two passes. The first keeps rows strictly after the start date, which parses to
        // midnight. The second keeps rows before the end date once its hour and minute fields are
        // changed. For example, 24.01.05 ~ 24.02.10 keeps rows created after 24.01.05 00:00 and
        // before the adjusted end time. An unparseable end date falls back to now.
        val calendar= Calendar.getInstance()
        val tokens=period.split("~")
        val startDate= tokens[0].trim()
        val endDate= tokens[1].trim()

        val endDateDate= parseShortDate(endDate)
        calendar.time = endDateDate ?: Date()

        calendar.set(Calendar.HOUR,23)
        calendar.set(Calendar.MINUTE,59)
       var filteredList:MutableList<UserTransactionHistoryData> = mutableListOf()
        list.forEach { item ->
            val createAt = parseIsoDate(item.createAt)
            createAt?.let {
                if(it.after(parseShortDate(startDate))){
                    filteredList.add(item)
                }
            }
        }
        val tempFilteredList= mutableListOf<UserTransactionHistoryData>()
        filteredList.forEach { item ->
            val createAt = parseIsoDate(item.createAt)
            createAt?.let {
                if(it.before(calendar.time)){
                    tempFilteredList.add(item)
                }
            }
        }
        return tempFilteredList
    }
/**
 * Works like filterLastMonth with a 90-day window.
 */
private fun filterLastThreeMonths(list: List<UserTransactionHistoryData>): List<UserTransactionHistoryData> {
    val calendar = Calendar.getInstance().apply {
        time = Date()
        add(Calendar.DAY_OF_YEAR,-90)
    }
    val sent = mutableListOf<UserTransactionHistoryData>()
    list.forEach { item ->
        val createAt = parseIsoDate(item.createAt)
        createAt?.let {
            if (it.after(calendar.time)) {
                sent.add(item)
            }
        }
    }
    return sent
}
/**
 * Page is still 1 at this point, so this requests the first page.
 */
private fun initDefaults() {
    selectedHistoryLog=getString(R.string.all)
    selectedPeriod=getString(R.string._1month)
    loadPage(page)
}
    private fun loadNextPage() {
    loadingMore=true
            page++
            loadPage(page)
}

    private fun handleLoadResult(
        pageNumber: Int,
        data: UserTransactionHistoryResponseDto
    ) {
        // The total page count assumes 10 items per page and is rounded up: count 25 gives 2.5, which
        // rounds to 3, and count 24 gives 3. The last page is detected only by exact equality.
        val pages=data.count?.toFloat() ?:0f
        val total=ceil(pages/10F).roundToInt()

        if(pageNumber==total){
            lastPageReached=true
        }
    data.list?.let { list ->

        if (pageNumber == 1) {
            // The list view and its scroll listener are set up only when page 1 arrives.
            setupRecyclerView()

            adapter.allItems.addAll(list)
            applyFilters(adapter.allItems, selectedHistoryLog, selectedPeriod)

            findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressbar).visibility =
                View.GONE

        } else {
            if (adapter.filteredItems.size == 0) {
                findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressbar).visibility =
                    View.GONE

            } else {
                findViewById<ProgressBar>(R.id.activity_wallet_transaction_progressba_load_more)
                    .visibility =
                    View.GONE
            }
            loadingMore = false

            adapter.allItems.addAll(list)
            // This runs only if nothing was shown before this page's rows were added and more
            // pages exist. The next page is then requested at once, because an empty list cannot
            // be scrolled to trigger it. This repeats until a match appears or the last page
            // arrives.
            if (!lastPageReached) {
                if (adapter.filteredItems.size == 0) {
                    if (!loadingMore && !lastPageReached) {
                        loadNextPage()
                    }
                    adapter.filteredItems.clear()
                }
            }
            applyFilters(adapter.allItems, selectedHistoryLog, selectedPeriod)
        }
    }
}

    private fun setupRecyclerView() {
        val layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.activity_wallet_transaction_list).layoutManager=layoutManager
        findViewById<RecyclerView>(R.id.activity_wallet_transaction_list).adapter=adapter
        // Fires once the last item is on screen. With 5 children, first visible position 15 and 20
        // items, 5 + 15 >= 20 loads the next page. The check firstVisibleItem >= 0 skips the -1
        // that an empty list reports.
        findViewById<RecyclerView>(R.id.activity_wallet_transaction_list).addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleCount= layoutManager.childCount
                val totalCount = layoutManager.itemCount
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                if(!loadingMore && !lastPageReached && (visibleCount+firstVisibleItem)>=totalCount && firstVisibleItem>=0){
                    loadNextPage()
                }
            }
        })
    }

    private fun updateEmptyState(list: List<UserTransactionHistoryData>) {
        adapter.replaceItems(list)
        findViewById<ConstraintLayout>(R.id.constraintNoHistory).visibility=if(list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Direction is filtered first and period second. In the calls shown, list is adapter.allItems.
     */
    private fun applyFilters(
        list: List<UserTransactionHistoryData>,
        history: String,
        period: String
    ) {
        val directionFiltered = filterByDirection(list, history)
        val periodFiltered = filterByPeriod(period, directionFiltered)
        updateEmptyState(periodFiltered)
    }
    /**
     * Parses API timestamps such as 2024-03-05T14:07:00 in the default time zone. Null or
     * unparseable text gives null, and the period filters then drop that row.
     */
    fun parseIsoDate(dateText: String?): Date?{
      if (dateText == null) return null
       return try {
         apiDateFormat.parse(dateText)
     } catch (e: ParseException) {
         e.printStackTrace()
         null
     }
}
    @SuppressLint("ConstantLocale")
    private val shortDateFormat =
        SimpleDateFormat("yy.MM.dd", Locale.getDefault())
    @SuppressLint("ConstantLocale")
    private val apiDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    companion object {
        fun start(context: Context, zikBalance: String) {
            val intent = Intent(context, WalletTransactionActivity::class.java)
            intent.putExtra("extra_zik_balance", zikBalance)
            context.startActivity(intent)
        }
    }

    /**
     * setContentView must come before initDefaults, because loadPage looks up views in this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_transaction)
        initDefaults()

    }
}
