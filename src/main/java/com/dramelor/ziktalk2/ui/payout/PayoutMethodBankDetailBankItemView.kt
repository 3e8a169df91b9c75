/*
 * A full-width row view that inflates its bank-item layout into itself once, when it is
 * constructed. Each bindData call then stores a BankData in mData and shows that bank's local name
 * in uiTitle.
 */
package com.dramelor.ziktalk2.ui.payout

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.BankData

class PayoutMethodBankDetailBankItemView(context: Context) : LinearLayout(context) {
    /**
     * Set only by bindData, so reading it before the first bind throws.
     */
    lateinit var mData: BankData

    init {
        initView()
    }

    private fun initView() {
        layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_payout_method_bank_detail_bank_item, this)
    }

    fun bindData(data: BankData) {
        mData = data

        val uiTitle = findViewById<TextView>(R.id.uiTitle)
        uiTitle.text = data.localName
    }
}
