/*
 * Shows the wallet balance as text, with a progress bar in place of the number while a value is
 * pending. Both refresh paths ask GlobalWallet's zikBalance for the balance and write it in the
 * callback. They differ only in whether the loading state is entered first.
 */
package com.dramelor.ziktalk2.ui.wallet

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.global.GlobalWallet

class BalanceLeftView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    lateinit var valueText: TextView
    lateinit var progressBar: ProgressBar

    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.layout_wallet_balance_left, this)
        valueText = findViewById(R.id.zikBalanceValue)
        progressBar = findViewById(R.id.layout_wallet_balance_left_progress)
        applyLoading(true)
    }

    private fun applyLoading(loading: Boolean) {
        progressBar.visibility = if (loading) VISIBLE else GONE
        // Clearing the text means getZikBalance returns an empty string until the next balance
        // callback arrives.
        if (loading) valueText.text = ""
    }

    fun getZikBalance(): String {
        return valueText.text.toString()
    }

    /**
     * No loading state is entered here, so the previous value stays visible until the new one
     * replaces it.
     */
    fun refreshFromGlobal() {
        GlobalWallet.getInstance().zikBalance.requestBalance {
            valueText.text = it.toString()
            applyLoading(false)
        }
    }

    fun refreshWithApi() {
        applyLoading(true) // ✅ 로딩 시작
        GlobalWallet.getInstance().zikBalance.requestBalance {
            valueText.text = it.toString()
            applyLoading(false) // ✅ 로딩 종료
        }
    }
}
