/*
 * Holds one notification record: an id, a seconds timestamp, a data string, a type code and a
 * check value. equals compares the three primitives first and then the two nullable strings.
 * hashCode covers the same five fields.
 */
package com.dramelor.ziktalk2.data

class NotificationData(
    private val id: String? = null,
    val unixSeconds: Long = 0,
    val data: String? = null,
    val type: Int = 0,
    private val check: Int = 0
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is NotificationData) return false

        val that = o as NotificationData?

        if (unixSeconds != that!!.unixSeconds) return false
        if (type != that.type) return false
        if (check != that.check) return false
        if (if (id != null) id != that.id else that.id != null) return false
        return if (data != null) data == that.data else that.data == null

    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        // Folds the 64-bit timestamp into 32 bits by xoring its halves. For unixSeconds of 2^32 +
        // 5 the high half is 1, 5 xor 1 gives 4, and toInt keeps 4.
        result = 31 * result + (unixSeconds xor (unixSeconds ushr 32)).toInt()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + type
        result = 31 * result + check
        return result
    }

    override fun toString(): String {
        return "NotificationData(" +
                "id=" + id +
                ", unixSeconds=" + unixSeconds +
                ", data=" + data +
                ", type=" + type +
                ", check=" + check +
                ")"
    }
}
