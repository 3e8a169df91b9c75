/*
 * Immutable record of three strings, all required since none has a default.
 */
package com.dramelor.ziktalk2.data.ui

data class DialogSearchListFragmentItem(
        val mText: String,
        val mTextLowercased: String,
        val mData: String
)
