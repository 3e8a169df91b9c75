/*
 * Keeps tutor registration form data as one shared object, stored as JSON under the
 * "RegisterTutorData" preference key. getInstance loads it on first use and falls back to a fresh
 * default object when nothing usable is stored. load drops stored data whose ticket differs from
 * G.ticket, and clears image paths whose files are gone. Callers change fields on the shared
 * instance and must call save to write them back.
 */
package com.dramelor.ziktalk2.data

import android.annotation.SuppressLint
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.ZLog
import java.io.File
import org.apache.commons.lang3.builder.ToStringBuilder

class RegisterTutorDataParent {
    var profileImagePath : String? = null
    var mainImagePath : String? = null
    @JvmField
    var videoFilePath : String? = null

    var languages : Array<String> = arrayOf()    // <- language code
    var languageLevels : IntArray = intArrayOf()
    /**
     * Defaults give general working hours of 10:00 to 17:00. Private setters let outside code only
     * read these, while Gson still fills them from stored JSON by setting fields directly.
     */
    var generalWorkingHours_start_hours : Int = 10
    private set
    var generalWorkingHours_start_minutes : Int = 0
    private set
    var generalWorkingHours_end_hours : Int = 17
    private set
    var generalWorkingHours_end_minutes : Int = 0
    private set

    var wh_checks : BooleanArray? = null
    var wh_starts : IntArray? = null
    var wh_ends : IntArray? = null

    var timeZoneOffset : Int = 0
    private set
    var timeZoneShort : String? = null
    private set
    var timeZoneLong : String? = null
    private set

    /**
     * Compared with G.ticket in load to decide whether stored data belongs to the current ticket.
     */
    var ticket :String? = null
    private set

    var verificationTypes : IntArray = intArrayOf()
    var verificationTitles : Array<String> = arrayOf()
    var verificationPaths : Array<String> = arrayOf()

    companion object {

        val TAG = RegisterTutorDataParent::class.java.simpleName
        private var singleton: RegisterTutorDataParent? = null

        @JvmStatic
        fun getInstance(): RegisterTutorDataParent? {
            ZLog.d(TAG, "getInstance")
            // Loading happens only while singleton is null, so later calls return the same object
            // without rereading preferences.
            if (singleton == null) {
                load()
                if (singleton == null) {
                    ZLog.d(TAG, "still null")
                    singleton = RegisterTutorDataParent()
                }
                ZLog.d(TAG, singleton.toString())
            }
            return singleton
        }

        @JvmStatic
        @SuppressLint("CommitPrefEdits")
        fun load() {
            ZLog.d(TAG, "load")
            val json = G.preferences.getString("RegisterTutorData", null)

            if (json != null) {
                singleton = G.gson.fromJson(json, RegisterTutorDataParent::class.java)

                // Stored data with a null ticket is kept as it is and skips both the ticket check
                // and the file checks.
                if (singleton != null && singleton!!.ticket != null) {
                    if (singleton!!.ticket != G.ticket) {
                        ZLog.d(TAG, "ticket mismatch. data removed.")
                        // A mismatch swaps in defaults and removes the stored key, so stale data
                        // cannot reload on a later call.
                        singleton = RegisterTutorDataParent()
                        G.preferences.edit().remove("RegisterTutorData").apply()
                    } else {
                        // check file existence
                        if (singleton!!.profileImagePath != null) {
                            // A path is set to null when its file no longer exists on disk;
                            // videoFilePath gets no such check.
                            if (!File(singleton!!.profileImagePath!!).exists()) {
                                ZLog.d(TAG, "invalidating profileImagePath")
                                singleton!!.profileImagePath = null
                            }
                        }
                        if (singleton!!.mainImagePath != null) {
                            if (!File(singleton!!.mainImagePath!!).exists()) {
                                ZLog.d(TAG, "invalidating mainImagePath")
                                singleton!!.mainImagePath = null
                            }
                        }
                    }
                }
            }
            ZLog.d(TAG, if (singleton == null) "null" else singleton.toString())
        }

        @JvmStatic
        fun save() {
            ZLog.d(TAG, "save")
            // Writes whatever singleton currently holds, so it should follow getInstance and the
            // field changes.
            val json = G.gson.toJson(singleton)
            G.preferences.edit().putString("RegisterTutorData", json).apply()
        }
    }

    /**
     * Dumps every field by reflection; the log calls above use this output.
     */
    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
