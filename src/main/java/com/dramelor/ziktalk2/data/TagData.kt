/*
 * Holds type, id and objectId for a tag.
 */
package com.dramelor.ziktalk2.data

data class TagData(
    var type: String? = null,
    var id: String? = null,
    var objectId: Int=0) {
    /**
     * Builds a new [type, id] list on each read, without objectId.
     */
    val `object`: List<Any?>
        get() {
            val res: MutableList<Any?> = ArrayList()
            res.add(type)
            res.add(id)
            return res
        }
}
