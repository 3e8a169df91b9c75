/*
 * One review's data. dateLastModified defaults to 0 and every other field defaults to null.
 */
package com.dramelor.ziktalk2.data

data class ReviewData(
        val dateLastModified : Long? = 0,
        val rating : Double? = null,
        private val title : String? = null,
        val text : String? = null,
        val writerId : String? = null,
        val writerProfile : BasicProfileData? = null
)
