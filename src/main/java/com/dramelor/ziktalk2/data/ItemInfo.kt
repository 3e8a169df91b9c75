/*
 * Mutable holder of an item's id, amount, two prices, bonus and paypal string. @JvmField makes
 * each one a bare Java field, which the Parcel wrapper reads and writes directly.
 */
package com.dramelor.ziktalk2.data

import java.io.Serializable

import org.apache.commons.lang3.builder.ToStringBuilder

class ItemInfo : Serializable {
    @JvmField
    var itemId: String? = null

    @JvmField
    var amount: Int = 0

    @JvmField
    var priceDollar: Double = 0.0

    @JvmField
    var priceWon: Int = 0

    @JvmField
    var bonus: Int = 0

    @JvmField
    var paypal: String? = null

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
