/*
 * Profile edit photo item whose title and placeholder stay fixed, while warningMessage and url can
 * be reassigned after construction.
 */
package com.dramelor.ziktalk2.ui.profileEdit.data

open class ProfileEditTitlePhotoInfo(mTitle : String, mWarningMessage : String ,mPlaceHolder : String ,mURL: String) : ProfileEditInfo() {

    val title : String = mTitle
    var warningMessage : String = mWarningMessage
    val placeHolder : String = mPlaceHolder
    var url: String = mURL

}
