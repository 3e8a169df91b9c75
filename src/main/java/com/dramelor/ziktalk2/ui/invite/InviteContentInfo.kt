/*
 * Wraps an InviteContentData as the content-type entry of the invite list.
 */
package com.dramelor.ziktalk2.ui.invite

import com.dramelor.ziktalk2.data.InviteContentData

open class InviteContentInfo(mData: InviteContentData) : InviteInfo() {
    val data: InviteContentData = mData
}
