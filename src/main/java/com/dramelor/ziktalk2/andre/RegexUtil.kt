/*
 * Checks an address against Android's EMAIL_ADDRESS pattern as a whole-string match, so
 * surrounding spaces fail.
 */
package com.dramelor.ziktalk2.andre

import android.util.Patterns

/** Pattern checks on typed input. */
object RegexUtil {
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
