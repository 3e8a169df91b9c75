/*
 * Holds a user's profile: contact details, photo URL, spoken and learning languages with level
 * lists, tutor flag, balance, status codes, ticket and a nested TicketPacket.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

data class ProfileData(var email:String? = null, var name:String? = null,
                       var profilePhotoUrl:String? = null,
                       var languages:List<String>? = null, var languageLevels: List<Int>? = null,
                       var learningLanguages:List<String>? = null, var learningLanguageLevels: List<Int>? = null,
                       var ticket:String? = null, var id:String? = null,
                       var isTutor: Boolean = false,
                       var balance:Double? = null,
                       var status: Long = 0,
                       var onlineStatus: Byte = 0,
                       var phone: String? = null,
                       var registerType: String? = null,
                       var _ticketPacket: TicketPacket? = null) {
    /**
     * Replaces the data-class toString with Commons Lang reflection output, which prints the
     * fields, including phone, email and the nested ticket packet, by reading them reflectively.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
