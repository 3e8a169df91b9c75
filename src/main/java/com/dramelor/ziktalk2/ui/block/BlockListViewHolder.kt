/*
 * A RecyclerView holder whose item view is always a BlockListItemView.
 */
package com.dramelor.ziktalk2.ui.block

import androidx.recyclerview.widget.RecyclerView

class BlockListViewHolder(containerView: BlockListItemView) : RecyclerView.ViewHolder(containerView)
