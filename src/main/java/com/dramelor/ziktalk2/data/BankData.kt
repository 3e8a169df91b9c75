/*
 * Immutable record of a code and two names, all defaulting to null.
 */
package com.dramelor.ziktalk2.data

data class BankData(val code:String? = null, val localName: String? = null, private val name: String? = null)
