package com.dramelor.ziktalk2.andre

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * Grid adapter over views built beforehand: each position shows its own view, never a recycled one.
 */
class AutoHeightGridAdapter(private val views: List<ViewGroup>) : BaseAdapter() {
    override fun getCount() = views.size

    override fun getItem(position: Int) = views[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = views[position]
}
