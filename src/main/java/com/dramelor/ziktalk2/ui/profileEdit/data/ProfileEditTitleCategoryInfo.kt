/*
 * Profile edit item that carries only a read-only title string, set once at construction.
 */
package com.dramelor.ziktalk2.ui.profileEdit.data

open class ProfileEditTitleCategoryInfo(mTitle : String) : ProfileEditInfo() {
    val title : String = mTitle
}
