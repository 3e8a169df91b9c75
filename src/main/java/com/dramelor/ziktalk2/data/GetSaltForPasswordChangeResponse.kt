/*
 * Holds an immutable reply with an error code and two nullable salts, with equals and hashCode
 * over all three values.
 */
package com.dramelor.ziktalk2.data

class GetSaltForPasswordChangeResponse(
    val error: Int = 0,
    val salt: String? = null,
    val pendingSalt: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetSaltForPasswordChangeResponse) return false
        if (error != other.error) return false
        if (salt != other.salt) return false
        if (pendingSalt != other.pendingSalt) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash starts from error itself, so error = 1 with both salts null gives 1, then 31,
        // then 961.
        var result = error
        result = 31 * result + (salt?.hashCode() ?: 0)
        result = 31 * result + (pendingSalt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetSaltForPasswordChangeResponse(error=$error, salt=$salt, pendingSalt=$pendingSalt)"
    }
}
