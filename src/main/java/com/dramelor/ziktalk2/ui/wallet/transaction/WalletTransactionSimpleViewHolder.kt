/*
 * Wraps a WalletTransactionSimpleItemView as a RecyclerView holder and forwards each bind to that
 * typed view.
 */
package com.dramelor.ziktalk2.ui.wallet.transaction

import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.data.newapi.UserTransactionHistoryData

class WalletTransactionSimpleViewHolder(
    private val item: WalletTransactionSimpleItemView
) : RecyclerView.ViewHolder(item) {

    fun bind(currData: UserTransactionHistoryData) {
        item.bind(currData)
    }
}
