/*
 * Plain holder for any profile row view, adding nothing to RecyclerView.ViewHolder.
 */
package com.dramelor.ziktalk2.ui.person

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PersonProfileViewHolder (private val containerView: View)
    : RecyclerView.ViewHolder(containerView) {

}
