/*
 * Immutable pair of a language code and an integer proficiency.
 */
package com.dramelor.ziktalk2.data.ui

data class DialogAddLanguageDialogData(
        val mLanguageCode: String = "",
        val mProficiency: Int = 0)
