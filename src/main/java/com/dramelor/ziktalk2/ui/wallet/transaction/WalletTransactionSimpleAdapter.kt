/*
 * Fetches the current user's transaction history through NexusNew and shows it as a list of
 * WalletTransactionSimpleItemView rows. loadTransactions replaces the stored entries on success,
 * then calls notifyDataSetChanged and completeListener. On failure it logs the error and calls
 * completeListener without touching the entries. onCreateViewHolder builds each row in code, and
 * onBindViewHolder hands the matching entry to its holder.
 */
package com.dramelor.ziktalk2.ui.wallet.transaction

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryData
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryResponseDto
import com.dramelor.ziktalk2.nexus.apiImpl.NexusNew
import com.dramelor.ziktalk2.nexus.callback.OnResultListener

class WalletTransactionSimpleAdapter(
    val completeListener: () -> Unit
) : RecyclerView.Adapter<WalletTransactionSimpleViewHolder>() {

    /**
     * Backs getItemCount and binding. Only loadTransactions changes it, and it clears the list
     * first, so repeated loads never duplicate rows.
     */
    private val items = mutableListOf<UserTransactionHistoryData>()

    override fun onBindViewHolder(holder: WalletTransactionSimpleViewHolder, position: Int) {
        val currData = items[position]
        holder.bind(currData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletTransactionSimpleViewHolder {
        val itemView = WalletTransactionSimpleItemView(parent.context)
        // Rows take the full parent width and are as tall as their content.
        itemView.layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        return WalletTransactionSimpleViewHolder(itemView)
    }

    override fun getItemCount() = items.size

    fun loadTransactions() {
        NexusNew.getUserTransactionHistory(G.userId, G.ticket, OnResultListener<UserTransactionHistoryResponseDto> {
            // If the response or its list is null, the list stays empty after clearing, so no rows
            // are shown.
            items.clear()
            if (it?.list != null) {
                items.addAll(it.list!!)
            }
            notifyDataSetChanged()
            // completeListener runs on both the success and failure paths, so a caller can always
            // end its loading state.
            completeListener.invoke()
        }, OnResultListener<Throwable> {
            ZLog.e("WalletTransactionSimpleAdapter", "최근 히스토리 받아오기 실패!!", it)
            completeListener.invoke()
        })
    }
}
