/*
 * One transaction history entry with sender and receiver names, ids and wallets, an amount, tx
 * status and timestamps. Only send_type and amount are non-null, and private fields can't be read
 * from other code.
 */
package com.dramelor.ziktalk2.data.newapi

data class UserTransactionHistoryData (
    val reward_type_eng_name : String?,
    private val from_wallet: String?,
    val from_name: String?,
    val to_name: String?,
    val from_id: String?,
    private val to_id: String?,
    private val send_type: Int,
    private val to_wallet: String?,
    val amount: Double,
    private val txId: String?,
    private val txUuid: String?,
    private val txStatus: String?,
    val createAt: String?,
    private val updateAt: String?,
)
