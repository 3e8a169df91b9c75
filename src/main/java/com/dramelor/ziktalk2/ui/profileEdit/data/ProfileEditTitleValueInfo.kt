/*
 * Profile edit text item whose title and placeholder stay fixed, while warningMessage and value
 * can be reassigned after construction.
 */
package com.dramelor.ziktalk2.ui.profileEdit.data

open class ProfileEditTitleValueInfo(mTitle : String ,mWarningMessage : String ,mPlaceHolder : String ,mValue: String) : ProfileEditInfo() {

    val title : String = mTitle
    var warningMessage : String = mWarningMessage
    val placeHolder : String = mPlaceHolder
    var value: String = mValue

}
