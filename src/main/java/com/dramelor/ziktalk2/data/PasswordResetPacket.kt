/*
 * Bundles an id, pass and salt as private, nullable string fields.
 */
package com.dramelor.ziktalk2.data

data class PasswordResetPacket(
    private val id: String? = null,
    private val pass: String? = null,
    private val salt: String? = null
)
