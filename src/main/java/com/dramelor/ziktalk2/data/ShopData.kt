/*
 * Holds shop subscriptions and items; private fields still feed the generated equals, hashCode and
 * toString.
 */
package com.dramelor.ziktalk2.data

data class ShopData(
    var subscriptions: ShopSubscriptions? = null,
    var items: List<ItemInfo2>? = null,
    private var methods: ShopMethod? = null,
    private var inAppMax:Double=.0,
    private var flags:Int=0,
    private var exchange:Double?=null,
    private var avgRate:Double?=null
)
