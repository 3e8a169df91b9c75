/*
 * Immutable bundle of app, device and time-zone details, all nullable, with tzOffset defaulting to
 * 0. equals and hashCode both cover all eleven fields. Two packets are equal exactly when every
 * field matches, with null equal only to null, and equal packets always hash alike. toString
 * prints the fields by reflection.
 */
package com.dramelor.ziktalk2.data

import org.apache.commons.lang3.builder.ToStringBuilder

class LaunchPacket(
    private val id: String? = null,
    private val ticket: String? = null,
    private val appVersion: String? = null,
    private val bugfenderId: String? = null,
    private val os: String? = null,
    private val deviceModel: String? = null,
    private val deviceLang: String? = null,
    private val deviceId: String? = null,
    private val tzLong: String? = null,
    private val tzShort: String? = null,
    private val tzOffset: Int? = 0
) {

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is LaunchPacket) return false

        // The is-check above already guarantees a non-null LaunchPacket, so the !! on that cannot
        // throw here.
        val that = o as LaunchPacket?

        if (if (id != null) id != that!!.id else that!!.id != null) return false
        if (if (ticket != null) ticket != that.ticket else that.ticket != null)
            return false
        if (if (appVersion != null) appVersion != that.appVersion else that.appVersion != null)
            return false
        if (if (bugfenderId != null) bugfenderId != that.bugfenderId else that.bugfenderId != null)
            return false
        if (if (os != null) os != that.os else that.os != null) return false
        if (if (deviceModel != null)
                deviceModel != that.deviceModel
            else
                that.deviceModel != null
        )
            return false
        if (if (deviceLang != null)
                deviceLang != that.deviceLang
            else
                that.deviceLang != null
        )
            return false
        if (if (deviceId != null) deviceId != that.deviceId else that.deviceId != null)
            return false
        if (if (tzLong != null) tzLong != that.tzLong else that.tzLong != null)
            return false
        if (if (tzShort != null) tzShort != that.tzShort else that.tzShort != null)
            return false
        // tzOffset is a boxed Int?, so == compares values, and an explicit null still differs from
        // the default 0.
        return if (tzOffset != null)
            tzOffset == that.tzOffset
        else
            that.tzOffset == null

    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, counting null as 0, and Int
        // overflow wraps silently. A packet with every field null hashes to 0. So does one left at
        // the default tzOffset of 0, since that also adds 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (ticket?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        result = 31 * result + (bugfenderId?.hashCode() ?: 0)
        result = 31 * result + (os?.hashCode() ?: 0)
        result = 31 * result + (deviceModel?.hashCode() ?: 0)
        result = 31 * result + (deviceLang?.hashCode() ?: 0)
        result = 31 * result + (deviceId?.hashCode() ?: 0)
        result = 31 * result + (tzLong?.hashCode() ?: 0)
        result = 31 * result + (tzShort?.hashCode() ?: 0)
        result = 31 * result + (tzOffset?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
