/*
 * Groups an id, ticket, name and foreign name for a name update, all nullable.
 */
package com.dramelor.ziktalk2.data

data class UpdateNamePacket(
    private val id: String? = null,
    private val ticket: String? = null,
    private val name: String? = null,
    private val foreignName: String? = null
) {

}
