/*
 * Draws the call history list from a flat list of CallHistoryInfo items, with CallHistoryDateInfo
 * entries as header rows and CallHistoryUserInfo entries as call rows. The owning activity fills
 * and replaces items directly, then calls notifyDataSetChanged. getItemViewType maps each item to
 * a cell type, onCreateViewHolder builds the matching view, and onBindViewHolder casts
 * holder.itemView back to that view class.
 */
package com.dramelor.ziktalk2.ui.callHistory

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.EndlessScrollListener
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.CommonProfileImageView
import java.util.ArrayList

class CallHistoryAdapter(val activity: AppCompatActivity) : RecyclerView.Adapter<CallHistoryViewHolder>() {
    val items =
        ArrayList<CallHistoryInfo>()
    private var scrollListener: EndlessScrollListener? = null
    override fun onBindViewHolder(holder: CallHistoryViewHolder, position: Int) {
        if (position < items.size) {
            val callHistoryInfo: CallHistoryInfo = items[position]
            if (callHistoryInfo is CallHistoryDateInfo) {
                val dateItemView = holder.itemView as CallHistoryDateItemView
                dateItemView.setDate(callHistoryInfo.mDate)
            } else if (callHistoryInfo is CallHistoryUserInfo) {
                val userItemView = holder.itemView as CallHistoryUserItemView
                userItemView.bind(callHistoryInfo.callRecord)
            }
        }
        // This calls the scroll listener when the fifth-from-last row is bound. With 20 items that
        // is position 15. With fewer than 5 items the target is negative, so it never fires.
        if (position == items.size - 5) {
            scrollListener?.onScroll(position)
        }
    }
    /**
     * The second parameter holds the view type from getItemViewType, not a position. Any type
     * other than DATE or USER, including -1 for unknown items, throws AssertionError.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): CallHistoryViewHolder {
        var viewHolder: CallHistoryViewHolder? = null
        if (position == CallHistoryCell.DATE.getValue()) {
            val view = CallHistoryDateItemView(activity)
            viewHolder = CallHistoryViewHolder(view)
        } else if (position == CallHistoryCell.USER.getValue()) {
            val view = CallHistoryUserItemView(activity)
            view.findViewById<CommonProfileImageView>(R.id.uiProfileImage).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // The record is read from the view at click time, so a recycled view opens the
                    // profile it currently shows. That record must have a non-null profile.
                    PersonProfileActivity.start(activity, view.mCallRecord.profile!!.id)
                }
            })
            viewHolder = CallHistoryViewHolder(view)
        } else {
            throw AssertionError("Wrong Condition!")
        }
        return viewHolder
    }

    fun setEndlessScrollListener(endlessScrollListener: EndlessScrollListener) {
        scrollListener = endlessScrollListener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when(item) {
            is CallHistoryDateInfo -> {
                CallHistoryCell.DATE.getValue()
            }
            is CallHistoryUserInfo -> {
                CallHistoryCell.USER.getValue()
            }
            else -> -1
        }
    }
}
