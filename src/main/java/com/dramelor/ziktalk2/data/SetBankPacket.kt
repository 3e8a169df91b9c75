/*
 * Holds id, ticket, bank code, account number and holder name in private nullable fields that
 * default to null.
 */
package com.dramelor.ziktalk2.data

data class SetBankPacket (
        private val id: String? = null,
        private val ticket: String? = null,
        private val code: String? = null,
        private val number: String? = null,
        private val holderName: String? = null
)
