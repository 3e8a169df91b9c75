/*
 * Serves a fixed list of prebuilt views to an AdapterView, returning the same instance for a
 * position every time, ignoring convertView, and using the position as item id.
 */
package com.dramelor.ziktalk2.andre

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * Shows ready-made views as the grid's cells, in list order.
 */
class AutoHeightGridAdapter(private val views: List<View>) : BaseAdapter() {
    override fun getCount() = views.size

    override fun getItem(position: Int) = views[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = views[position]
}
