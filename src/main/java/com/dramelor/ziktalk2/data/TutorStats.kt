/*
 * Holds tutor counters and earnings figures, all defaulting to zero; only payableEarnings is
 * publicly readable, the rest private.
 */
package com.dramelor.ziktalk2.data

data class TutorStats(
    private val profileViews: Long = 0L,
    private val videoPlays:Long=0L,
    private val favorited:Long=0L,
    private val sessions:Long=0L,
    private val sessionMinutes:Long=0L,
    private val responseRate:Double=.0,
    private val earnings:Double=.0,
    val payableEarnings:Double=.0,
    private val payoutRequestedEarnings:Double=.0
)
