/*
 * Builds a display name with an optional bracketed detail, and can write that result straight into
 * a TextView.
 */
package com.dramelor.ziktalk2.utils

import android.widget.TextView

object NameUtils {
    fun setNameOnTextView(
        uiTextView: TextView,
        name: String,
        detail: String?
    ): String {
        val result = formatName(name, detail)
        uiTextView.text = result
        return result
    }

    /**
     * A null or empty detail gives the bare name; otherwise the result reads "name (detail)".
     */
    fun formatName(name: String, detail: String?): String =
        if (detail.isNullOrEmpty())
            String.format("%s", name)
        else
            String.format("%s (%s)", name, detail)
}
