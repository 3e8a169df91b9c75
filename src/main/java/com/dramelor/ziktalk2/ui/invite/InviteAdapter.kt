/*
 * Feeds the invite screen's RecyclerView from a mixed list of InviteInfo items: content headers
 * and phone-contact rows. Each subclass maps to its own view type and item view. Phone rows toggle
 * the selection flag on their data when clicked by a non-guest and then call updateListener. The
 * caller fills infos and notifies the adapter of changes.
 */
package com.dramelor.ziktalk2.ui.invite

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.EndlessScrollListener

class InviteAdapter(private val activity: InviteActivity, val updateListener: () -> Unit) : RecyclerView.Adapter<InviteViewHolder>() {
    private var scrollListener: EndlessScrollListener? = null
    /**
     * The order of this list is the display order. Callers change it directly and must notify the
     * adapter themselves.
     */
    val infos: ArrayList<InviteInfo> = ArrayList()

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        if (position < itemCount) {
            val info = infos[position]
            if (info is InviteContentInfo) {
                (holder.itemView as InviteContentItemView).bindContent(info.data)
            } else if (info is InvitePhoneInfoInfo) {
                (holder.itemView as InvitePhoneInfoItemView).apply {
                    bind(info.mData)
                    // The check holder is hidden for guests, which matches the click handler
                    // ignoring guest taps.
                    setCheckHolderVisible(!G.isGuest())
                }
            }
        }

        if (position == itemCount - 5) {
            scrollListener?.onScroll(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
        return if (viewType == InviteType.CONTENT.code) {
            InviteViewHolder(InviteContentItemView(activity))
        } else if (viewType == InviteType.PHONE_INFO.code) {
            val phoneView = InvitePhoneInfoItemView(activity)
            // The handler reads phoneView.mData when the click happens, so it acts on whichever
            // item was last bound to this recycled view.
            phoneView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (G.isGuest()) {
                        return
                    }
                    // The selection is stored on the data object rather than the view, so it
                    // survives when the view is rebound.
                    phoneView.mData.isSelected = !phoneView.mData.isSelected
                    val selected = phoneView.mData.isSelected
                    phoneView.setCheckImage(selected)
                    updateListener()
                }
            })
            InviteViewHolder(phoneView)
        } else {
            // Only the two codes returned by getItemViewType reach this point. An unknown
            // InviteInfo subclass maps to -1 and ends up here.
            throw AssertionError("Wrong Condition!")
        }
    }

    override fun getItemCount(): Int {
        return infos.size
    }

    override fun getItemViewType(position: Int): Int {
        val info = infos[position]
        return when (info) {
            is InviteContentInfo -> InviteType.CONTENT.code
            is InvitePhoneInfoInfo -> InviteType.PHONE_INFO.code
            else -> -1
        }
    }
}
