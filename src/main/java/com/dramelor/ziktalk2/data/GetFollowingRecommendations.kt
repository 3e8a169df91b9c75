/*
 * Holds five read-only request values and gives the object value semantics: equals and hashCode
 * both use all five fields, and toString reads them by reflection because they are private.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class GetFollowingRecommendations (
    private val id: String?,
    private val ticket: String?,
    private val langs: String,
    private val learnLangs: String,
    private val count: Int
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetFollowingRecommendations) return false
        if (id != other.id) return false
        if (ticket != other.ticket) return false
        if (langs != other.langs) return false
        if (learnLangs != other.learnLangs) return false
        if (count != other.count) return false
        return true
    }

    override fun hashCode(): Int {
        // A null id or ticket counts as 0; each step multiplies the running total by 31 before
        // adding the next field, and Int overflow wraps silently.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + langs.hashCode()
        result = 31 * result + learnLangs.hashCode()
        result = 31 * result + count
        return result
    }

    override fun toString(): String = ToStringBuilder.reflectionToString(this)
}
