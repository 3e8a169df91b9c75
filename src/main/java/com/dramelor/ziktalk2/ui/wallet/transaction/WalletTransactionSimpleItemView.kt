/*
 * Renders one transaction row with a title, the other party's name, a date, a time and a signed
 * amount. bind decides the direction by comparing from_id with G.userId. Anything the current user
 * did not send counts as incoming "+", shown in red with from_name. A transfer the user sent
 * counts as outgoing "-", shown in blue with to_name. createAt is parsed with one shared ISO
 * pattern and reformatted into separate date and time strings.
 */
package com.dramelor.ziktalk2.ui.wallet.transaction

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryData
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class WalletTransactionSimpleItemView(context: Context) : ConstraintLayout(context) {

    private lateinit var titleText: TextView
    private lateinit var whoText: TextView
    private lateinit var dateText: TextView
    private lateinit var timeText: TextView
    private lateinit var zikText: TextView

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        inflate(context, R.layout.view_wallet_transaction_simple_item, this)

        dateText = findViewById(R.id.view_wallet_transaction_simple_item_text_date)
        timeText = findViewById(R.id.view_wallet_transaction_simple_item_text_time)
        titleText = findViewById(R.id.view_wallet_transaction_simple_item_text_title)
        whoText = findViewById(R.id.view_wallet_transaction_simple_item_text_name)
        zikText = findViewById(R.id.view_wallet_transaction_simple_item_text_value)
    }

    fun bind(currData: UserTransactionHistoryData) {
        // Example with G.userId 7 and amount 500: from_id 7 gives "- 500 ZIK" in blue, while
        // from_id 3 gives "+ 500 ZIK" in red.
        var flag = if (currData.from_id != G.userId) "+" else "-"

        var who = if (flag == "+") {
            currData.from_name
        } else {
            currData.to_name
        }
        var from = currData.reward_type_eng_name
        // A null createAt and an unparseable one both come back as null here, so the row shows the
        // fallback text.
        var date_time = formatDate(currData.createAt) ?: "date parse error"
        var time_time = formatTime(currData.createAt) ?: "date parse error"
        var howmuch = "${flag} ${currData.amount} ZIK"

        titleText.text = from
        whoText.text = who
        dateText.text = date_time
        timeText.text = time_time
        // The colour is set on every bind because views are recycled. The two branches together
        // cover both flags, so a reused row never keeps the previous row's colour.
        if (flag == "-"){
            zikText.setTextColor(Color.parseColor("#0000FF"))
        }
        if (flag == "+"){
            zikText.setTextColor(Color.parseColor("#FF0000"))
        }
        zikText.text = howmuch
    }

    companion object {
        /**
         * These formatters are shared by all rows, and the locale is fixed when the class loads.
         * Input shaped like yyyy-MM-ddTHH:mm:ss is shown as yy.MM.dd plus HH:mm. For example, hour
         * 14 and minute 7 become "14:07". Trailing text after the seconds is ignored by parse.
         */
        @SuppressLint("ConstantLocale")
        private val isoDateFormat = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()
        )

        @SuppressLint("ConstantLocale")
        private val shortDateFormat = SimpleDateFormat("yy.MM.dd", Locale.getDefault())

        @SuppressLint("ConstantLocale")
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }


    /**
     * Returns null for null input, or logs and returns null on a ParseException. Otherwise it
     * returns the HH:mm text. formatDate below follows the same rules with the yy.MM.dd pattern.
     */
    private fun formatTime(s: String?): String? {
        if (s == null) {
            return null
        }
        try {
            return isoDateFormat.parse(s)?.let { timeFormat.format(it) } ?: ""
        } catch (e: ParseException) {
            Log.e("WalletTransaction", "date parse exceptions : ${e.message}")
        }
        return null
    }
    private fun formatDate(s: String?): String? {
        if (s == null) {
            return null
        }
        try {
            return isoDateFormat.parse(s)?.let { shortDateFormat.format(it) } ?: ""
        } catch (e: ParseException) {
            Log.e("WalletTransaction", "date parse exceptions : ${e.message}")
        }
        return null
    }

}
