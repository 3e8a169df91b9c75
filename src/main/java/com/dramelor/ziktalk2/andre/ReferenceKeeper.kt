/*
 * Keeps objects strongly reachable in a shared list until released; each retain needs its own
 * release.
 */
package com.dramelor.ziktalk2.andre

object ReferenceKeeper {
    private var references: ArrayList<Any> = ArrayList()

    fun<T: Any> retain(obj: T) : T {
        references.add(obj)
        return obj
    }

    fun<T: Any> release(obj: T) : Boolean {
        return references.remove(obj)
    }
}
