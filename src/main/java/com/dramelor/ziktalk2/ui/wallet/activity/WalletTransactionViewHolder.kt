/*
 * Fills a WalletTransactionItemView from one history row. Comparing the sender id with G.userId
 * decides the direction, which sets the counterpart name, the amount sign and the colour. The date
 * and time are reformatted from the API timestamp using three formats in the companion object,
 * shared by all holders.
 */
package com.dramelor.ziktalk2.ui.wallet.activity

import android.annotation.SuppressLint
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryData
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class WalletTransactionViewHolder(
    private val transactionView: WalletTransactionItemView
) : RecyclerView.ViewHolder(transactionView) {

    fun bind(data: UserTransactionHistoryData) {
        val isIncome = data.from_id != G.userId
        val label = if (isIncome) data.from_name else data.to_name
        // A null timestamp or a ParseException yields null, which shows the error text. For
        // example, 2024-03-05T14:07:00 becomes 24.03.05 and 14:07.
        val dateText = formatDate(data.createAt) ?: "date parse error"
        val timeText = formatTime(data.createAt) ?: "date parse error"
        val amountText = if (isIncome) "+ ${data.amount} ZIK" else "- ${data.amount} ZIK"

        transactionView.setTitle(data.reward_type_eng_name)
        transactionView.setName(label)
        transactionView.setDate(dateText)
        transactionView.setTime(timeText)
        transactionView.setValueText(amountText, isIncome)
    }

    private fun formatTime(text: String?): String? {
        return try {
            // Returns an empty string if parse yields null without throwing.
            text?.let { apiDateTimeFormat.parse(it)?.let { date -> timeFormat.format(date) } ?: "" }
        } catch (e: ParseException) {
            Log.e("WalletTransaction", "date parse exceptions : ${e.message}")
            null
        }
    }

    fun formatDate(text: String?): String? {
        return try {
            text?.let { apiDateTimeFormat.parse(it)?.let { date -> shortDateFormat.format(date) } ?: "" }
        } catch (e: ParseException) {
            Log.e("WalletTransaction", "date parse exceptions : ${e.message}")
            null
        }
    }

    companion object {
        @SuppressLint("ConstantLocale")
        private val apiDateTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        @SuppressLint("ConstantLocale")
        private val shortDateFormat = SimpleDateFormat("yy.MM.dd", Locale.getDefault())
        @SuppressLint("ConstantLocale")
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    }


}
