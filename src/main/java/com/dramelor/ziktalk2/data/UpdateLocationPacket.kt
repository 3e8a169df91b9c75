/*
 * Groups an id, ticket, city and country for a location update, all nullable.
 */
package com.dramelor.ziktalk2.data

data class UpdateLocationPacket(
    private val id: String? = null,
    private val ticket: String? = null,
    private val city: String? = null,
    private val country: String? = null
) {

}
