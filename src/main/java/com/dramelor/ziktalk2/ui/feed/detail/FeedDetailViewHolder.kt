/*
 * Plain holder that wraps the feed or comment view unchanged.
 */
package com.dramelor.ziktalk2.ui.feed.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FeedDetailViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
