/*
 * Describes one call log entry. updateDate turns the stored millisecond time into date through the
 * shared calendar in G.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.G

import java.util.Date

data class CallRecord(
    val sessionId: String? = null,
    val type: Int = 0,
    val otherId: String? = null,
    private val time: Long = 0,
    val durationSeconds: Int = 0,
    val profile: SimpleProfileData? = null,
    var date: Date? = null
){
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    @JvmField var rowId: Int = 0
    fun updateDate(){
        date = G.run {
            calendar.timeInMillis = time
            calendar.time
        }
    }
}
