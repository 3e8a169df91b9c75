/*
 * Wraps one CallRecord as a CallHistoryInfo list entry.
 */
package com.dramelor.ziktalk2.ui.callHistory

import com.dramelor.ziktalk2.data.CallRecord

open class CallHistoryUserInfo(mData : CallRecord) : CallHistoryInfo() {

    val callRecord: CallRecord = mData

}
