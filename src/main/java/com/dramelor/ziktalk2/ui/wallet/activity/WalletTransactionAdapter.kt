/*
 * Backs the transaction list with two lists. allItems keeps every loaded row, while filteredItems
 * holds only the rows on screen, and its size is the item count. The activity fills allItems and
 * passes each filtered result through replaceItems.
 */
package com.dramelor.ziktalk2.ui.wallet.activity

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryData

class WalletTransactionAdapter : RecyclerView.Adapter<WalletTransactionViewHolder>() {
    val allItems = mutableListOf<UserTransactionHistoryData>()
    val filteredItems = mutableListOf<UserTransactionHistoryData>()

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun onBindViewHolder(holder: WalletTransactionViewHolder, position: Int) {
        holder.bind(filteredItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletTransactionViewHolder {
        val context: Context = parent.context
        val walletTransactionItemView: WalletTransactionItemView = WalletTransactionItemView(context)
        walletTransactionItemView.setLayoutParams(
            ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        return WalletTransactionViewHolder(walletTransactionItemView)
    }

    /**
     * items must not be filteredItems itself, because that list is cleared before copying.
     * notifyDataSetChanged then redraws every row.
     */
    fun replaceItems(items: List<UserTransactionHistoryData>) {
        filteredItems.clear()
        filteredItems.addAll(items)
        notifyDataSetChanged()
    }

}
