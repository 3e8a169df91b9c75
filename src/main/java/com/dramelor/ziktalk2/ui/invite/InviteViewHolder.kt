/*
 * Plain RecyclerView holder around a row view, with no binding of its own.
 */
package com.dramelor.ziktalk2.ui.invite

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class InviteViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
