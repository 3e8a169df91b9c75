/*
 * A list row that shows a language as a round flag icon beside the language's name. bindLanguage
 * stores the code, asks G for the matching country code and looks up a drawable by name. The icon
 * is hidden whenever either lookup fails, and the name text is set on every call.
 */
package com.dramelor.ziktalk2.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.utils.RArrays
import com.github.siyamed.shapeimageview.CircularImageView

class CommonSelectLanguageItemView(context: Context) : LinearLayout(context) {
    /**
     * Holds the code from the latest bindLanguage call; it stays empty until bindLanguage is
     * called.
     */
    var mLanguageCode: String = ""

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams = params
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as root attaches the inflated children to the row, so the findViewById
        // calls in bindLanguage can find them.
        inflater.inflate(R.layout.view_common_select_language_item, this)
    }

    fun bindLanguage(languageCode: String) {
        this.mLanguageCode = languageCode
        val countryCode = G.countryCodeOf(languageCode)
        if (countryCode != null) {
            // Flag drawables are named "flag_<country code>"
            val resId = resources.getIdentifier(
                    "flag_" + countryCode.toLowerCase(),
                    "drawable",
                    G.context.packageName
            )
            // getIdentifier returns 0 when no drawable has that name, so a country without a flag
            // asset hides the icon instead of showing a stale image.
            if (resId != 0) {
                val countryIcon = findViewById<CircularImageView>(R.id.uiCountryIcon)
                countryIcon.setImageResource(resId)
                countryIcon.visibility = VISIBLE
            } else {
                findViewById<CircularImageView>(R.id.uiCountryIcon).visibility = GONE
            }
        } else {
            findViewById<CircularImageView>(R.id.uiCountryIcon).visibility = GONE
        }
        val countryName = findViewById<TextView>(R.id.uiCountryName)
        countryName.text = RArrays.getWorldLanguageByCode(languageCode)
    }
}
