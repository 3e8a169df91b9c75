/*
 * Shows one correction row: the original sentence in uiCorrectionSrcText and the editable
 * corrected sentence in uiCorrectionDestEdit, both backed by the CorrectionInfoData given to bind.
 * Text edits, taps, focus loss and the back key copy the texts into mData, and all but text edits
 * also re-render them. Gaining focus restores plain text and hides the marks so the user edits
 * unstyled sentences. Rendering asks the shared GlobalHelper.correctionChanger to diff the two
 * sentences and paints its source and destination ranges with strikethrough and colour spans. bind
 * must run before any listener fires, because mData is lateinit.
 */
package com.dramelor.ziktalk2.ui.feed.correction

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.CorrectionInfoData
import com.dramelor.ziktalk2.global.GlobalHelper
import kotlinx.android.synthetic.main.view_correction_item.view.*

class CorrectionItemView : LinearLayout {
    // Holds the same object passed to bind and is written in place on every edit, so the caller's
    // item always carries the latest sentences without a callback.
    lateinit var mData: CorrectionInfoData

    // Only the code constructor exists, so attrs and defStyle reach initView as null and 0.
    constructor(context: Context) : super(context) {
        initView(null, 0)
    }

    private fun initView(attrs: AttributeSet?, defStyle: Int) {
        // Fills the parent's width and wraps its content height.
        setLayoutParams(LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val inflater: LayoutInflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates into this layout, so the synthetic ui* view references resolve against it and
        // view is this row itself.
        var view: View = inflater.inflate(R.layout.view_correction_item, this)

        // Every change in the editor copies both texts into mData without re-rendering. Spans only
        // appear after a tap, focus loss or the back key.
        uiCorrectionDestEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                mData.originalSentence = uiCorrectionSrcText.text.toString()
                mData.correctedSentence = uiCorrectionDestEdit.text.toString()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

        })

        // Tapping the row outside the editor hides the keyboard, drops focus and renders the diff
        // of the current texts. Clearing focus also triggers the focus listener below.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(uiCorrectionDestEdit.getWindowToken(), 0)
                uiCorrectionDestEdit.clearFocus()
                mData.originalSentence = uiCorrectionSrcText.text.toString()
                mData.correctedSentence = uiCorrectionDestEdit.text.toString()
                renderSentences(mData.originalSentence, mData.correctedSentence)
            }
        })

        // Gaining focus puts unstyled text back and hides both marks. Losing focus saves the texts
        // and re-renders through updateMarks.
        uiCorrectionDestEdit.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                if (b) {
                    uiCorrectionSrcText.text = mData.originalSentence
                    uiCorrectionDestEdit.setText(mData.correctedSentence)
                    uiCorrectionSrcMark.visibility = View.INVISIBLE
                    uiCorrectionDestMark.visibility = View.INVISIBLE
                } else {
                    mData.originalSentence = uiCorrectionSrcText.text.toString()
                    mData.correctedSentence = uiCorrectionDestEdit.text.toString()
                    updateMarks()
                }
            }

        }
    }

    private fun updateMarks() {
        val state =
            if (mData.originalSentence == mData.correctedSentence) View.INVISIBLE
            else View.VISIBLE
        uiCorrectionSrcMark.visibility = state
        uiCorrectionDestMark.visibility = state
        renderSentences(mData.originalSentence, mData.correctedSentence)
    }

    // Has three cases. Equal sentences are shown without spans, a non-empty correction is diffed
    // range by range, and an empty correction strikes through and colours the whole source.
    private fun renderSentences(sourceSentence: String, correctedSentence: String) {
        if (sourceSentence == correctedSentence) {
            uiCorrectionSrcText.setText(sourceSentence, TextView.BufferType.SPANNABLE)
            uiCorrectionDestEdit.setText(correctedSentence)
        }
        // Mark the changed ranges of both sentences by their operation type
        else if (correctedSentence.isNotEmpty()) {
            val changer: CorrectionChanger = GlobalHelper.correctionChanger
            // computeDiff fills srcRanges_ and destRanges_ on the shared changer, and they are
            // read right after. A null range list is skipped, so that side is shown without spans.
            changer.computeDiff(sourceSentence, correctedSentence)
            var renderedSrc: Spannable = SpannableString(sourceSentence)
            val srcRanges = changer.srcRanges_
            if (srcRanges != null) {
                for (range: CorrectionChanger.TraceRangeInfo in srcRanges) {
                    // In the source, op 1 gets strikethrough plus the correction_src colour, op 3
                    // gets strikethrough only, and any other op stays plain.
                    when (range.op.toInt()) {
                        1 -> {
                            renderedSrc.setSpan(
                                StrikethroughSpan(),
                                range.start,
                                range.end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            renderedSrc.setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        G.context,
                                        R.color.correction_src
                                    )
                                ),
                                range.start,
                                range.end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        3 ->
                            renderedSrc.setSpan(
                                StrikethroughSpan(),
                                range.start,
                                range.end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                        else -> {}
                    }
                }
            }
            uiCorrectionSrcText.setText(renderedSrc, TextView.BufferType.SPANNABLE)

            var renderedDest: Spannable = SpannableString(correctedSentence)
            val destRanges = changer.destRanges_
            if (destRanges != null) {
                for (range: CorrectionChanger.TraceRangeInfo in destRanges) {
                    // In the destination, ops 2 and 3 both get the correction_dest colour, and
                    // other ops stay plain.
                    when (range.op.toInt()) {
                        2 -> {
                            renderedDest.setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(
                                        G.context,
                                        R.color.correction_dest
                                    )
                                ),
                                range.start,
                                range.end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        3 -> renderedDest.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    G.context,
                                    R.color.correction_dest
                                )
                            ),
                            range.start,
                            range.end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        else -> {}
                    }
                }
            }
            uiCorrectionDestEdit.setText(renderedDest, TextView.BufferType.SPANNABLE)
        } else {
            // Example: "hello" with an empty correction gets both spans over 0 to 5, so the whole
            // source is struck through and coloured.
            var renderedSrc = SpannableString(sourceSentence)
            renderedSrc.setSpan(StrikethroughSpan(), 0, sourceSentence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            renderedSrc.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(G.context, R.color.correction_src)),
                0,
                sourceSentence.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            uiCorrectionSrcText.setText(renderedSrc, TextView.BufferType.SPANNABLE)
            uiCorrectionDestEdit.setText(correctedSentence)
        }
    }

    // When back is pressed, the editor loses focus and the current texts are re-rendered before
    // the IME sees the key. The event is still passed on, so the normal back handling runs too.
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            uiCorrectionDestEdit.clearFocus()
            renderSentences(uiCorrectionSrcText.text.toString(), uiCorrectionDestEdit.text.toString())
        }
        return super.dispatchKeyEventPreIme(event)
    }


    // mData is assigned before any setText, because setText on the editor fires the TextWatcher,
    // which writes into mData. hasSeparator switches the divider between VISIBLE and GONE, and
    // updateMarks paints the initial diff.
    fun bind(item: CorrectionInfoData) {
        mData = item
        uiSeparator.visibility = if (item.hasSeparator) View.VISIBLE else View.GONE
        uiCorrectionSrcText.setText(item.originalSentence, TextView.BufferType.SPANNABLE)
        uiCorrectionDestEdit.setText(item.correctedSentence)
        updateMarks()
    }
}
