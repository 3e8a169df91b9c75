/*
 * Colours and bolds each "ZIK" in a TextView's text, together with the word it ends. A loop calls
 * the matcher on a spannable copy, sharing one state object whose end field marks the last span
 * and the next search start. The copy then replaces the view's text.
 */
package com.dramelor.ziktalk2.utils

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import kotlin.math.max

object TextViewUtils {
    class LoopData {
        var zikIndex = 0
        var start = 0
        var end = 0
    }

    // Highlights the next "ZIK" occurrence together with the preceding part of its word
    private fun highlightNextZik(
        spannable: SpannableStringBuilder,
        sequence: CharSequence,
        stateData: LoopData
    ): Boolean {
        // The search resumes where the previous match ended, so the first search begins
        // at index 0.
        stateData.zikIndex =
            sequence.indexOf("ZIK", stateData.end)
        if (stateData.zikIndex < 0) return false

        // Example: in "we BIGZIK", ZIK is at 6 and the space at 2, so the span covers 2 to 9,
        // including the space; with no space it starts at 0.
        val space = sequence.lastIndexOf(" ", max(0, stateData.zikIndex - 1))
        stateData.start = max(0, space)
        stateData.end = stateData.zikIndex + 3
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#2d6be6")),
            stateData.start,
            stateData.end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            stateData.start,
            stateData.end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return true
    }

    fun applyZikHighlight(textView: TextView) {
        val sequence: CharSequence = textView.text
        val stateData = LoopData()
        val spannable = SpannableStringBuilder(sequence)

        // Each match moves end past its ZIK, so the loop stops once no later occurrence exists.
        do {} while (highlightNextZik(spannable, sequence, stateData))
        textView.text = spannable
    }
}
