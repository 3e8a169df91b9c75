/*
 * Plain holder carrying one feed entry view for the adapter.
 */
package com.dramelor.ziktalk2.ui.feed.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FeedListViewViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
