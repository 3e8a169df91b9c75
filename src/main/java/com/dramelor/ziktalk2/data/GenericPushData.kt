/*
 * Holds push fields whose action defaults to a fixed string, while every other field starts as
 * null.
 */
package com.dramelor.ziktalk2.data

data class GenericPushData(
    var action: String = "com.dramelor.ziktalk2.GENERIC",
    var id: String? = null,
    var title: String? = null,
    var body: String? = null,
    var largeIconUrl: String? = null,
    var bigPictureUrl: String? = null,
    var openType: String? = null,
    var data: String? = null
)
