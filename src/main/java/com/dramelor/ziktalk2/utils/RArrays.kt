/*
 * Loads string arrays from app resources once each and keeps them in memory, keyed by resource id.
 * Language names and codes sit in parallel arrays, so a code's index in the code array picks its
 * name, and the arranged lists sort codes by that name.
 */
package com.dramelor.ziktalk2.utils

import android.annotation.SuppressLint
import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import org.apache.commons.lang3.ArrayUtils

object RArrays {
    /**
     * A code absent from the code array gives index -1, which makes the array access throw.
     */
    @JvmStatic
    fun getWorldLanguageByCode(code: String) =
        worldLanguages[ArrayUtils.indexOf(worldLanguagesCode, code)]

    @SuppressLint("UseSparseArrays")
    private val cache = HashMap<Int, Array<String>>()

    /**
     * The first request for an id reads the resources and stores the array; later requests get
     * that stored array back.
     */
    fun getCachedStringArray(id: Int): Array<String> =
        if (cache.containsKey(id))
            cache[id]!!
        else
            (G.context.resources.getStringArray(id))
                .also {
                    cache[id] = it
                }

    val learningLanguages get() = getCachedStringArray(R.array.LearningLanguages)
    val proficiencies get() = getCachedStringArray(R.array.Proficiencies)
    val weekdays get() = getCachedStringArray(R.array.Weekdays)
    val worldLanguages get() = getCachedStringArray(R.array.WorldLanguages)
    val worldLanguagesCode get() = getCachedStringArray(R.array.WorldLanguages_Code)
    val learningLanguagesCode get() = getCachedStringArray(R.array.LearningLanguages_Code)

    /**
     * Each learning code is looked up among the world codes, so it must appear there as well.
     */
    fun getLearningLanguagesCodeArranged() = learningLanguagesCode.sortedBy {
        getWorldLanguageByCode(it)
    }.toTypedArray()

    // Sorted by language name, with "ec" always placed last
    fun getWorldLanguagesCodeArranged(): Array<String> {
        // Every "ec" is dropped first and exactly one is appended afterwards, even when the source
        // array holds none.
        return worldLanguagesCode.filter {
            it != "ec"
        }.sortedBy {
            getWorldLanguageByCode(it)
        }.toMutableList().also {
            it.add("ec")
        }.toTypedArray()
    }
}
