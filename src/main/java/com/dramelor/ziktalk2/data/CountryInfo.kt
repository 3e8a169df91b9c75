/*
 * Mutable record of a country's name, phone code, country code and full name, compared by value:
 * equals, hashCode and toString all use the four fields in the same order.
 */
package com.dramelor.ziktalk2.data

class CountryInfo(
    var name: String? = null,
    var phoneCode: String? = null,
    var countryCode: String? = null,
    var fullName: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CountryInfo) {
            if (name != other.name) return false
            if (phoneCode != other.phoneCode) return false
            if (countryCode != other.countryCode) return false
            if (fullName != other.fullName) return false
        } else
            return false

        return true
    }

    /**
     * Each null field adds 0, so an instance with only name set hashes to name.hashCode() * 29791,
     * which is 31 cubed.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (phoneCode?.hashCode() ?: 0)
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        result = 31 * result + (fullName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CountryInfo(name=$name, phoneCode=$phoneCode, countryCode=$countryCode, fullName=$fullName)"
    }


}
