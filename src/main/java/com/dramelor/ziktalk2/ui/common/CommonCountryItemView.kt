/*
 * A list row that shows one country: construction inflates the row layout into this LinearLayout,
 * and bindCountry then stores the code, shows a flag drawable found by name (or hides the icon)
 * and sets the country name text.
 */
package com.dramelor.ziktalk2.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.view_common_country_item.view.*

class CommonCountryItemView(context: Context) : LinearLayout(context) {
    // Assigned only in bindCountry, so reading it before the first bind throws, because the
    // property is lateinit.
    lateinit var mCountryCode: String

    init {
        initView()
    }

    private fun initView() {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as the root attaches the layout's children to this view, and the
        // synthetic uiCountryIcon and uiCountryName lookups depend on that.
        inflater.inflate(R.layout.view_common_country_item, this)
    }

    fun bindCountry(countryCode: String) {
        this.mCountryCode = countryCode
        // Flag drawables are named "flag_<lowercase country code>"
        val iconId = resources.getIdentifier("flag_${countryCode.toLowerCase()}", "drawable", G.context.packageName)
        // getIdentifier returns 0 when no drawable has that name. For example, "KR" is looked up
        // as "flag_kr", and the icon is hidden with GONE if that resource is missing.
        if (iconId != 0) {
            uiCountryIcon.setImageResource(iconId)
            uiCountryIcon.visibility = View.VISIBLE
        } else {
            uiCountryIcon.visibility = View.GONE
        }
        uiCountryName.text = G.countryNames[countryCode]
    }

}
