/*
 * Profile edit item with the same shape as the photo one: a fixed title and placeholder, with a
 * reassignable warningMessage and url.
 */
package com.dramelor.ziktalk2.ui.profileEdit.data

open class ProfileEditTitleWidePhotoInfo(mTitle : String, mWarningMessage : String ,mPlaceHolder : String ,mURL: String) : ProfileEditInfo() {

    val title : String = mTitle
    var warningMessage : String = mWarningMessage
    val placeHolder : String = mPlaceHolder
    var url: String = mURL

}
