/*
 * Compact wallet history panel made of a progress bar, a "more" button and a list fed by
 * WalletTransactionSimpleAdapter. Construction inflates the layout, wires up the adapter and
 * starts the first load right away. The adapter's completion callback hides the progress bar
 * whether the request succeeded or failed.
 */
package com.dramelor.ziktalk2.ui.wallet.transaction

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.R

class WalletTransactionSimpleView(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private lateinit var progressBar: ProgressBar
    private var moreClickListener: (() -> Unit)? = null
    private lateinit var adapter: WalletTransactionSimpleAdapter

    fun setMoreOnClickListener(event: () -> Unit) {
        moreClickListener = event
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.view_wallet_transaction_simple, this)

        progressBar = findViewById(R.id.view_wallet_transaction_progress)
        // The listener is read at tap time, so one set later still takes effect. A tap before any
        // listener is set does nothing.
        findViewById<Button>(R.id.view_wallet_transaction_button_more).setOnClickListener {
            moreClickListener?.invoke()
        }

        adapter = WalletTransactionSimpleAdapter {
            progressBar.visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.view_wallet_transaction_recycler).adapter = adapter

        refresh()
    }

    /**
     * Only asks the adapter to reload; it does not make the progress bar visible again.
     */
    fun refresh() {
        adapter.loadTransactions()
    }
}
