/*
 * Wraps a chat room item view for the RecyclerView and adds no binding.
 */
package com.dramelor.ziktalk2.ui.chat.room

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChatRoomActivityViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
}
