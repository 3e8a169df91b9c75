package com.dramelor.ziktalk2.data

import org.parceler.Parcel

@Parcel
class CorrectionInfoData : CorrectionData() {
    @JvmField
    var hasSeparator = false

    /**
     * Returns the record as ["c", original sentence, corrected sentence].
     */
    fun getObject(): Array<Any> {
        val objList: MutableList<Any> = ArrayList()
        objList.add("c")
        // Throws NullPointerException if either sentence is null. No partial array is returned.
        objList.add(originalSentence!!)
        objList.add(correctedSentence!!)
        return objList.toTypedArray()
    }
}
