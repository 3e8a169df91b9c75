/*
 * Request body with an id, ticket, refer_code, timezone_id, phone_type and udid; only phone_type
 * is non-null.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserRecommendTransactionRequestDto(
    private val id: String?,
    private val ticket: String?,
    private val refer_code: String?,
    private var timezone_id: String?,
    private val phone_type: String,
    private var udid : String?
)
