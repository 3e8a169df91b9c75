/*
 * Mutable holder of id, ticket, language strings, pin and count, all defaulted so that a
 * no-argument constructor exists.
 */
package com.dramelor.ziktalk2.data

data class GetUsersPacket(
    var id: String? = null,
    var ticket: String? = null,
    var langs: String? = null,
    var learnLangs: String? = null,
    var pin: String? = null,
    var count: Int = 0
)
