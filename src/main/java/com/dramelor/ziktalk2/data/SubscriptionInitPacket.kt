/*
 * Carries ids, ticket, subscription id, days and time as strings, plus a getNow flag.
 */
package com.dramelor.ziktalk2.data

data class SubscriptionInitPacket(
    private var id: String? = null,
    private var ticket: String? = null,
    private var subscriptionId: String? = null,
    private var days: String? = null,
    private var time: String? = null,
    private var getNow: Boolean = false
)
