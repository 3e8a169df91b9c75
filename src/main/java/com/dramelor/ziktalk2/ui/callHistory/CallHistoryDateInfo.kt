/*
 * Header item that holds an already formatted label, such as a month title.
 */
package com.dramelor.ziktalk2.ui.callHistory

open class CallHistoryDateInfo(val mDate: String) : CallHistoryInfo() {
}
