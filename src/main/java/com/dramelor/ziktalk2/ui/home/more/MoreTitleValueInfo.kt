/*
 * Holds the four texts of one title/value row in the More list, which MoreInfoListAdapter copies
 * into the row's TextViews each time the row is bound. The title is stored as a SpannableString,
 * which accepts styling spans through setSpan, while the other three strings are kept as given.
 */
package com.dramelor.ziktalk2.ui.home.more

import android.text.SpannableString

class MoreTitleValueInfo(title: String, warningMessage: String, placeHolder: String, value: String) : MoreInfo() {
    private var placeHolder: String
    private var title: SpannableString
    private var value: String
    private var warningMessage: String


    init {
        this.title = SpannableString(title)
        this.warningMessage = warningMessage
        this.placeHolder = placeHolder
        this.value = value
    }

    fun getPlaceHolder(): String {
        return placeHolder
    }

    fun getTitle(): SpannableString {
        return title
    }

    fun getValue(): String {
        return value
    }

    fun getWarningMessage(): String {
        return warningMessage
    }
}
