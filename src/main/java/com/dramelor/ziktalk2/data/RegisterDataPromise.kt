/*
 * Keeps one mutable registration draft in a companion-held instance and stores it as JSON under
 * the preferences key "RegisterData". getInstance loads that JSON lazily, newInstance replaces the
 * draft in memory only, and save writes the current draft back. A caller edits the properties
 * between these calls, so changes persist only after save. equals, hashCode and toString give the
 * draft value-style comparison and printing across all 26 properties.
 */
package com.dramelor.ziktalk2.data

import com.dramelor.ziktalk2.G
import com.google.gson.Gson
import java.io.File
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; Gson can use it
 * when reading saved JSON, and keys missing from the JSON then keep these defaults.
 */
class RegisterDataPromise(
    var begun: Boolean = false,
    var email: String? = null, var name: String? = null, var foreignName: String? = null,
    var password: String? = null,
    var salt: String? = null,
    var learningLanguage:String? = null, var learningLanguageLevel:Int = 0,
    var nativeLanguage:String? = null,
    var profileImagePath: String? = null,
    var registerType: String? = null, var city: String? = null, var country: String? = null,
    var extToken: String? = null, var extId:String? = null, var locationId:String? = null,
    var deviceId: String? = null, var deviceId2: String? = null,
    var phoneCode: String? = null, var phoneNumber: String? = null,
    var tzLong: String? = null, var tzShort: String? = null, var tzOffset: Int = 0,
    var referral: String? = null, var referralQuery: String? = null,
    var phone: String? = null)
{
    companion object {
        /**
         * Stays null until load finds stored JSON or newInstance runs.
         */
        private var singleton: RegisterDataPromise? = null

        /**
         * Returns null when nothing has been saved and newInstance was never called, and then each
         * later call reads preferences again.
         */
        fun getInstance(): RegisterDataPromise? {
            if (singleton == null) load()
            return singleton
        }

        /**
         * Replaces the singleton only when stored JSON exists; otherwise it returns whatever
         * instance is already in memory, including one made by newInstance.
         */
        fun load(): RegisterDataPromise? {
            val json = G.preferences.getString("RegisterData", null)
            if (json != null) {
                singleton = Gson().fromJson(json, RegisterDataPromise::class.java)

                // Drop a stored profile image path whose file no longer exists
                if (singleton?.profileImagePath != null) {
                    // Clearing the path here means callers never get a path to a file that has
                    // since been deleted.
                    if (!File(singleton?.profileImagePath!!).exists())
                        singleton?.profileImagePath = null
                }
            }
            return singleton
        }

        /**
         * Only the in-memory draft is reset; the stored JSON stays as it was until save is called.
         */
        fun newInstance(): RegisterDataPromise {
            singleton = RegisterDataPromise()
            return singleton!!
        }

        /**
         * Serialises whatever singleton currently holds and queues the write with apply() rather
         * than blocking the caller.
         */
        fun save() {
            val gson = Gson()
            val money = gson.toJson(singleton)
            G.preferences.edit().putString("RegisterData", money).apply()
        }
    }

    /**
     * Unlike RegisterData, this also compares begun, profileImagePath and phone. A new property
     * must be added here and in hashCode by hand.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegisterDataPromise) return false

        if (begun != other.begun) return false
        if (email != other.email) return false
        if (name != other.name) return false
        if (foreignName != other.foreignName) return false
        if (password != other.password) return false
        if (salt != other.salt) return false
        if (learningLanguage != other.learningLanguage) return false
        if (learningLanguageLevel != other.learningLanguageLevel) return false
        if (nativeLanguage != other.nativeLanguage) return false
        if (profileImagePath != other.profileImagePath) return false
        if (registerType != other.registerType) return false
        if (city != other.city) return false
        if (country != other.country) return false
        if (extToken != other.extToken) return false
        if (extId != other.extId) return false
        if (locationId != other.locationId) return false
        if (deviceId != other.deviceId) return false
        if (deviceId2 != other.deviceId2) return false
        if (phoneCode != other.phoneCode) return false
        if (phoneNumber != other.phoneNumber) return false
        if (tzLong != other.tzLong) return false
        if (tzShort != other.tzShort) return false
        if (tzOffset != other.tzOffset) return false
        if (referral != other.referral) return false
        if (referralQuery != other.referralQuery) return false
        if (phone != other.phone) return false

        return true
    }

    /**
     * Uses the same 26 properties in the same order as equals. Because they are mutable, the hash
     * changes whenever a field is edited. With only begun true and everything else null or 0, the
     * result is 1 multiplied by 31 twenty-five times, wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = if (begun) 1 else 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (foreignName?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + (salt?.hashCode() ?: 0)
        result = 31 * result + (learningLanguage?.hashCode() ?: 0)
        result = 31 * result + learningLanguageLevel
        result = 31 * result + (nativeLanguage?.hashCode() ?: 0)
        result = 31 * result + (profileImagePath?.hashCode() ?: 0)
        result = 31 * result + (registerType?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (extToken?.hashCode() ?: 0)
        result = 31 * result + (extId?.hashCode() ?: 0)
        result = 31 * result + (locationId?.hashCode() ?: 0)
        result = 31 * result + (deviceId?.hashCode() ?: 0)
        result = 31 * result + (deviceId2?.hashCode() ?: 0)
        result = 31 * result + (phoneCode?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (tzLong?.hashCode() ?: 0)
        result = 31 * result + (tzShort?.hashCode() ?: 0)
        result = 31 * result + tzOffset
        result = 31 * result + (referral?.hashCode() ?: 0)
        result = 31 * result + (referralQuery?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Reads the fields by reflection, so new properties show up here without edits.
        return ToStringBuilder.reflectionToString(this)
    }
}
