/*
 * Draws one transaction row. It inflates its layout into itself when constructed, so each setter
 * can then find its TextView by id. The amount is red for income and blue otherwise.
 */
package com.dramelor.ziktalk2.ui.wallet.activity

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.ViewGroup
import com.dramelor.ziktalk2.R

class WalletTransactionItemView(context: Context) : ConstraintLayout(context) {
    fun setDate(date: String) {
        findViewById<TextView>(R.id.view_wallet_transaction_item_text_date).text = date
    }

    fun setName(name: String?) {
        findViewById<TextView>(R.id.view_wallet_transaction_text_name).text = name
    }

    fun setTime(time: String) {
        findViewById<TextView>(R.id.view_wallet_transaction_item_text_time).text = time
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.view_wallet_transaction_text_title).text = title
    }

    fun setValueText(valueText: String, isIncome: Boolean) {
        findViewById<TextView>(R.id.view_wallet_transaction_text_value)
            .setTextColor(Color.parseColor(if (isIncome) "#FF0000" else "#0000FF"))
        findViewById<TextView>(R.id.view_wallet_transaction_text_value).text = valueText
    }

    init {
        // Must run before any setter is called, because the inflated children are attached
        // directly to this layout.
        ViewGroup.inflate(context, R.layout.view_wallet_transaction_item, this)
    }
}
