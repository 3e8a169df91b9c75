/*
 * Value holder for an earning-type notification: user id, name, fname and img strings, an Int min
 * and a Double earning. equals and hashCode cover the same six fields, and equals checks the
 * primitives first.
 */
package com.dramelor.ziktalk2.data

class NotificationEarnTypeData(
    val uid: String? = null,
    val name: String? = null,
    private val fname: String? = null,
    val img: String? = null,
    private val min: Int = 0,
    val earning: Double = 0.toDouble()
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is NotificationEarnTypeData) return false

        val that = o as NotificationEarnTypeData?

        if (min != that!!.min) return false
        // Double.compare rather than == makes NaN equal NaN and makes 0.0 differ from -0.0. This
        // matches the doubleToLongBits hash below.
        if (java.lang.Double.compare(that.earning, earning) != 0) return false
        if (if (uid != null) uid != that.uid else that.uid != null) return false
        if (if (name != null) name != that.name else that.name != null) return false
        // The last two checks are folded into one expression. It gives false on an fname mismatch,
        // and otherwise true exactly when img matches, with two nulls matching.
        return if (if (fname != null) fname != that.fname else that.fname != null)
            false
        else
            !if (img != null) img != that.img else that.img != null

    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        result = uid?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (fname?.hashCode() ?: 0)
        result = 31 * result + (img?.hashCode() ?: 0)
        result = 31 * result + min
        temp = java.lang.Double.doubleToLongBits(earning)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        return result
    }

    override fun toString(): String {
        return "NotificationEarnTypeData(" +
                "uid=" + uid +
                ", name=" + name +
                ", fname=" + fname +
                ", img=" + img +
                ", min=" + min +
                ", earning=" + earning +
                ")"
    }
}
