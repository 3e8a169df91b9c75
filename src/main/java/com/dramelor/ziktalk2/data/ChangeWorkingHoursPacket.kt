/*
 * Carries a working-hours change with time zone names and offset, for an id and ticket.
 */
package com.dramelor.ziktalk2.data

data class ChangeWorkingHoursPacket(
    var id: String? = null,
    var ticket: String? = null,
    var wh_checks: BooleanArray = BooleanArray(7),
    var wh_starts: IntArray = IntArray(7),
    var wh_ends: IntArray = IntArray(7),
    var timeZoneLong: String? = null,
    var timeZoneShort: String? = null,
    var timeZoneOffset: Int = 0
)
