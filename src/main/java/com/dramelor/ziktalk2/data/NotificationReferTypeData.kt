/*
 * Holds a nullable uid, name, fname and img; fname stays private.
 */
package com.dramelor.ziktalk2.data

data class NotificationReferTypeData (
    val uid: String? = null,
    val name: String? = null,
    private val fname: String? = null,
    val img: String? = null
)
