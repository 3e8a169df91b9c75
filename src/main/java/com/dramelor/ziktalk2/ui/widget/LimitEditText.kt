package com.dramelor.ziktalk2.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The post editor's text box; its screen caps the length with an InputFilter.LengthFilter.
 */
class LimitEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
