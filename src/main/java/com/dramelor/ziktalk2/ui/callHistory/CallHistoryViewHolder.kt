/*
 * Holds one call-history row view for RecyclerView, adding nothing to the base holder.
 */
package com.dramelor.ziktalk2.ui.callHistory

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CallHistoryViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
