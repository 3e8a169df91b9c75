/*
 * Holds an email and password pair compared by value. equals needs both strings to match, and
 * hashCode is 31 times the email hash plus the password hash, so equal packets hash alike.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class LoginPacket(private val email: String, private val pass: String) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is LoginPacket) return false

        val that = o as LoginPacket?

        if (email != that!!.email) return false
        return pass == that.pass

    }

    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + pass.hashCode()
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
