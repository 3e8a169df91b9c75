/*
 * Builds one tappable label for each PeopleFilterSpeaks value except QUANTITY, tags each label
 * with its value, and keeps the labels' look in step with the global G.speaks. A tap writes
 * G.speaks, restyles the labels and then runs the callback. applyLanguageVisibility can also be
 * called from outside, as the adapter does on every bind.
 */
package com.dramelor.ziktalk2.ui.people.created.cells

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.enums.PeopleFilterSpeaks
import com.dramelor.ziktalk2.utils.RArrays

/**
 * The people list's "speaks" filter: one choice per language of PeopleFilterSpeaks. A tap keeps the
 * choice in G.speaks and calls onChanged.
 */
class PeopleFilterSpeaksItemView(context: Context, private val onChanged: (() -> Unit)? = null) : LinearLayout(context) {
    private val container: ViewGroup

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.view_people_filter_speaks_item, this)
        container = findViewById(R.id.uiSpeaksContainer)
        for (speaks in PeopleFilterSpeaks.values()) {
            // QUANTITY gets no label.
            if (speaks == PeopleFilterSpeaks.QUANTITY) continue
            val item = inflate(context, R.layout.view_people_filter_speaks_language, null) as TextView
            // A value with no langCode is labelled with the "all" string.
            item.text = speaks.langCode?.let { RArrays.getWorldLanguageByCode(it) } ?: context.getString(R.string.all)
            // The tag is how applyLanguageVisibility learns which value a label stands for.
            item.tag = speaks
            item.setOnClickListener {
                G.speaks = speaks
                applyLanguageVisibility()
                onChanged?.invoke()
            }
            container.addView(item)
        }
        applyLanguageVisibility()
    }

    /**
     * Marks the chosen language and hides the ones the user speaks at level 4 or over, for which
     * the list falls back to all languages.
     */
    fun applyLanguageVisibility() {
        // A guest or a missing profile gives null, so no label is hidden; the "all" label has no
        // langCode and is never hidden.
        val spoken = if (G.isGuest()) null else G.userProfile?.getLangsEqualOrOver(4)
        val chosen = G.speaks
        for (i in 0 until container.childCount) {
            val item = container.getChildAt(i) as TextView
            val speaks = item.tag as PeopleFilterSpeaks
            item.isSelected = speaks == chosen
            item.setTextColor(ContextCompat.getColor(context, if (item.isSelected) R.color.color_main else R.color.font_dark_sub))
            item.visibility = if (speaks.langCode != null && spoken?.contains(speaks.langCode) == true) GONE else VISIBLE
        }
    }
}
