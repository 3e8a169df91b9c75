/*
 * A plain holder for registration follow rows; the adapter reads its itemView and casts it to the
 * concrete row view.
 */
package com.dramelor.ziktalk2.ui.main.login.register.follow

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RegisterFollowViewHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView)
