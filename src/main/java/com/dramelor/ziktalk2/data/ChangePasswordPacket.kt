/*
 * Carries a password change request: id and ticket, the old and new passwords, and a pending salt.
 */
package com.dramelor.ziktalk2.data

data class ChangePasswordPacket(
    var id: String? = null,
    var ticket: String? = null,
    var passOrig: String? = null,
    var passNew: String? = null,
    var pendingSalt: String? = null
)
