/*
 * Mutable record with defaults: null time, version code zero, never-ask flag false.
 */
package com.dramelor.ziktalk2.data

data class AppReviewData(var time: Long? = null, var appVersionCode: Int = 0, var neverAskAgain: Boolean = false)
