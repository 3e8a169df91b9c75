/*
 * Pending token transfer request naming the sender, ticket, both wallets and an integer amount.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserPendingMainTokenRequestDto(

    val fromId: String?,
    val from_ticket: String?,
    val fromWallet: String?,
    val toWallet: String?,
    val amount: Int?

)
