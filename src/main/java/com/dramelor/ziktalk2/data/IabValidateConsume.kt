/*
 * Mutable holder of id, ticket, a JSON string and a signature, all nullable.
 */
package com.dramelor.ziktalk2.data

data class IabValidateConsume(
    var id: String? = null,
    var ticket: String? = null,
    var json: String? = null,
    var signature: String? = null
)
