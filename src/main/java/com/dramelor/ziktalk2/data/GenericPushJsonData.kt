/*
 * Wraps a single id, which stays null unless it is assigned.
 */
package com.dramelor.ziktalk2.data

data class GenericPushJsonData(
    var id: String? = null
)
