/*
 * Holds an optional review array with an error code.
 */
package com.dramelor.ziktalk2.data.response

import com.dramelor.ziktalk2.data.ReviewData

class ReviewListResponse(val error: Int = 0,
                         val reviews: Array<ReviewData>? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewListResponse) return false
        return error == other.error && reviews == other.reviews
    }

    override fun hashCode(): Int {
        var result = error
        // contentHashCode hashes the elements, so a null array adds 0 and an empty one adds 1.
        result = 31 * result + (reviews?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString lists the elements, or prints null when reviews is null.
        return "ReviewListResponse(error=$error, reviews=${reviews.contentToString()})"
    }
}
