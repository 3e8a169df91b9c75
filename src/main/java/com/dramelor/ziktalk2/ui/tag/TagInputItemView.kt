/*
 * Provides one tag input row that keeps its text field, tag bubble and cancel button in step and
 * writes the cleaned text into the bound TagItemInputInfo. bind must run before the user types or
 * focus changes, because the listeners write to mInfo, which only bind sets. Typing strips commas
 * with a warning and stores the text without whitespace, and losing focus also rewrites the field
 * itself and shows the bubble.
 */
package com.dramelor.ziktalk2.ui.tag

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import kotlinx.android.synthetic.main.view_tag_input_item.view.*
import kotlin.text.Regex

class TagInputItemView(context: Context) : LinearLayout(context), View.OnClickListener {
    init {
        initViews()
    }

    /**
     * Accessing this before bind throws UninitializedPropertyAccessException.
     */
    lateinit var mInfo: TagFragment.TagItemInputInfo

    private fun initViews() {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val inflater = service as LayoutInflater
        inflater.inflate(R.layout.view_tag_input_item, this)

        uiTag.visibility = View.INVISIBLE
        uiCancel.visibility = View.INVISIBLE
        // 입력된 문자렬을 Info에 보관한다.
        uiInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The cancel button is shown only while the field holds text.
                uiCancel.visibility = if (s == null || s.length == 0) View.INVISIBLE else View.VISIBLE
                removeCommaAndWarn()
                // Whitespace is removed only from the stored tag, not the visible field: typing
                // "my tag" shows "my tag" but stores "mytag".
                mInfo.tag = Regex("\\s+").replace("" + uiInput.text, "")
            }
        })
        // On either focus change the field is rewritten without whitespace, and the bubble shows
        // the result only once focus has left and the text is non-empty.
        uiInput.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            // 빈칸, 공백칸을 없애기
            var s = uiInput.getText().toString()
            s = Regex("\\s+").replace(s, "")
            mInfo.tag = s
            uiInput.setText(s)
            uiTag.text = s
            uiTag.visibility = if (hasFocus || s.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    /*
      uiTag 말풍선 click시 uiInput 칸부터 편집시작
     */

    override fun onViewAdded(child: View?) {
        // Runs each time a child is added to this layout, so the listeners are set again on every
        // addition.
        uiTag.setOnClickListener(this)
        uiCancel.setOnClickListener(this)
    }

    /**
     * A reused view is rebound to another row's model here, and setText then fires
     * afterTextChanged, which writes the same text back into the new info.
     */
    fun bind(info: TagFragment.TagItemInputInfo) {
        this.mInfo = info
        uiNumer.text = info.numer

        val tag = info.tag
        uiInput.setText(tag)
        uiTag.text = tag
        uiTag.visibility = if (tag.length > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun onClick(v: View?) {
        if (v == uiTag) {
            uiInput.requestFocus()
        } else if (v == uiCancel) {
            // The model is cleared first, and setText("") then fires afterTextChanged, which hides
            // the cancel button.
            mInfo.tag = ""
            uiInput.setText("")
            uiTag.visibility = View.INVISIBLE
        }
    }

    // ','문자를 제거하고 경고메시지 출력
    private fun removeCommaAndWarn() {
        val tag = uiInput.text.toString()
        var cleanedTag = tag
        if (!tag.contains(",")) {
            // not contain comma
            return
        }

        // contains comma
        cleanedTag = cleanedTag.replace(",", "")
        // This setText fires afterTextChanged again, but that nested call finds no comma and
        // returns; the selection is then moved to the end so typing continues after the cleaned
        // text.
        uiInput.setText(cleanedTag)
        uiInput.setSelection(uiInput.text.length)
        Toast.makeText(G.context, R.string.tag_input_comma_error, Toast.LENGTH_SHORT).show()
    }
}
