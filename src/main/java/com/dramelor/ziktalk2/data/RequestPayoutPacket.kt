/*
 * Holds id, ticket and amount in private fields that only reflective serializers can read.
 */
package com.dramelor.ziktalk2.data

data class RequestPayoutPacket (
    private val id: String? = null,
    private val ticket: String? = null,
    private val amount: Double? = 0.0
)
