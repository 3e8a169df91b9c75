/*
 * Holds one chat room row view for the RecyclerView and adds no binding.
 */
package com.dramelor.ziktalk2.ui.chat.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChatRoomListViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
}
