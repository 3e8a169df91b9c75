/*
 * Request body whose Gson names are id, ticket, refer_code and timezone_id, built from a referral
 * code plus the sender's id and ticket.
 */
package com.dramelor.ziktalk2.data

import com.google.gson.annotations.SerializedName

import java.util.TimeZone

data class RecommendTransactionRequest(@SerializedName("id") var id: String?,
                                       @SerializedName("ticket") var ticket: String?,
                                       @SerializedName("refer_code") var referCode: String?,
                                       @SerializedName("timezone_id") var timeZoneId: String? = TimeZone.getDefault().displayName)
