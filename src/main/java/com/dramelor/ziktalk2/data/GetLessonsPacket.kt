/*
 * Holds a mutable request of seven fields with value-based equals, hashCode and toString, all of
 * which cover the same fields in the same declaration order.
 */
package com.dramelor.ziktalk2.data

// 레슨을 가져오기 위한 Packet
class GetLessonsPacket(
    var id: String? = null,
    var ticket: String? = null,
    var lang: String? = null,
    var learnLang: String? = null,
    var categoryId: String? = null,
    var count: Int = 0,
    var pin: String? = null
) {
    /**
     * Checks fields in declaration order and stops at the first mismatch; == on nullable Strings
     * compares contents and treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetLessonsPacket) return false
        if (id != other.id) return false
        if (ticket != other.ticket) return false
        if (lang != other.lang) return false
        if (learnLang != other.learnLang) return false
        if (categoryId != other.categoryId) return false
        if (count != other.count) return false
        if (pin != other.pin) return false
        return true
    }

    override fun hashCode(): Int {
        // Example with only count = 3 and everything else null: the total stays 0 until count
        // makes it 31*0+3 = 3, then pin makes it 31*3+0 = 93.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (lang?.hashCode() ?: 0)
        result = 31 * result + (learnLang?.hashCode() ?: 0)
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + count
        result = 31 * result + (pin?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetLessonsPacket(id=$id, ticket=$ticket, lang=$lang, learnLang=$learnLang, categoryId=$categoryId, count=$count, pin=$pin)"
    }


}
