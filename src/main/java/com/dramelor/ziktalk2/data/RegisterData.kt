/*
 * Holds a fixed snapshot of the registration fields, built in one step from the mutable
 * RegisterDataPromise draft.
 */
package com.dramelor.ziktalk2.data

/**
 * All fields are read-only, so a snapshot cannot change after it is built; only
 * learningLanguageLevel and tzOffset are non-null, as Int.
 */
data class RegisterData (
    val email: String?, val name: String?, val foreignName: String?, val password: String?, val salt: String?,
    val learningLanguage:String?, val learningLanguageLevel:Int, val nativeLanguage:String?,
    val registerType: String?, val city: String?, val country: String?,
    val extToken: String?, val extId:String?, val locationId:String?, val deviceId: String?, val deviceId2: String?,
    val phoneCode: String?, val phoneNumber: String?,
    val tzLong: String?, val tzShort: String?, val tzOffset: Int,
    val referral: String?, val referralQuery: String?)

{
    companion object {
        /**
         * Copies the draft's values by position and leaves out begun, profileImagePath and phone.
         * Most fields are String?, so swapping two arguments here would still compile and silently
         * put values in the wrong fields.
         */
        fun of(promise: RegisterDataPromise): RegisterData {
            return RegisterData(
                promise.email, promise.name, promise.foreignName, promise.password, promise.salt,
                promise.learningLanguage, promise.learningLanguageLevel, promise.nativeLanguage,
                promise.registerType, promise.city, promise.country,
                promise.extToken, promise.extId, promise.locationId, promise.deviceId, promise.deviceId2,
                promise.phoneCode, promise.phoneNumber,
                promise.tzLong, promise.tzShort, promise.tzOffset,
                promise.referral, promise.referralQuery)
        }
    }

}
