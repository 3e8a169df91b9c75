/*
 * Holds the blocked profiles and binds each to a BlockListItemView row. Tapping a row asks for
 * confirmation and then sends the row's id through NexusAddress.setTicketString. On error code 0
 * the row is removed. Either way, the owning screen is told through onDisplayHandler.
 */
package com.dramelor.ziktalk2.ui.block

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.BasicProfileData
import com.dramelor.ziktalk2.data.IdTicketCustomPacket
import com.dramelor.ziktalk2.data.response.ResponseBase
import com.dramelor.ziktalk2.nexus.apiImpl.NexusAddress
import com.dramelor.ziktalk2.nexus.callback.OnResultListener
import com.dramelor.ziktalk2.ui.common.CommonIndicator
import com.dramelor.ziktalk2.ui.dialog.TwoButtonDialog

class BlockListAdapter(val activity: AppCompatActivity, val onDisplayHandler: () -> Unit) : RecyclerView.Adapter<BlockListViewHolder>() {

    private val items: MutableList<BasicProfileData>

    /**
     * An id not found in items sends no request and shows no indicator.
     */
    private fun removeBlock(id: String) {
        val index = items.indexOfFirst { it.id == id }
        // The index is found before the request and reused when the response arrives.
        if (index != -1) {
            val indicator = CommonIndicator.show(activity, false)
            NexusAddress.setTicketString(IdTicketCustomPacket(G.userId, G.ticket, id), object : OnResultListener<ResponseBase> {
                override fun onResult(response: ResponseBase) {
                    indicator.dismiss()
                    if (response.error != 0)
                        G.showError(activity, "removeBlock error: " + response.error)
                    else {
                        items.removeAt(index)
                        notifyItemRemoved(index)
                    }
                    // This is called on success and on error codes, so the owner rechecks its
                    // empty state either way.
                    onDisplayHandler()
                }
            }, G.createErrorListener(activity, indicator))
        }
    }

    fun isEmpty(): Boolean = items.isEmpty()

    override fun onBindViewHolder(holder: BlockListViewHolder, position: Int) {
        if (position < itemCount) {
            val view = holder.itemView as BlockListItemView
            view.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockListViewHolder {
        val view = BlockListItemView(activity)
        // The id is read when the row is clicked, so a recycled view uses the profile it is bound
        // to at that moment.
        view.setOnClickListener {
            val id = view.mBasicProfileData.id
            TwoButtonDialog.showMessageResDialog(activity, R.string.ask_delete)
            {
                removeBlock(id = id)
            }
        }
        return BlockListViewHolder(view)
    }

    fun replaceItems(list: List<BasicProfileData>?) {
        items.clear()
        // A null list leaves the adapter empty.
        items.addAll(list ?: emptyList())
        notifyDataSetChanged()
    }

    init {
        this.items = ArrayList()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
