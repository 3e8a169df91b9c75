/*
 * Carries the fields of one mention notification, all nullable and defaulting to null; only postId
 * and commentId are readable from outside the class.
 */
package com.dramelor.ziktalk2.data

data class NotificationMentionTypeData (
    private val name: String? = null,
    private val fname: String? = null,
    private val img: String? = null,
    private val followerId: String? = null,
    val postId: String? = null,
    val commentId: String? = null,
    private val commentatorId: String? = null,
    private val text: String? = null
)
