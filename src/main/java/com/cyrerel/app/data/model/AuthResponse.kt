/*
 * Authentication reply; user and token stay null when absent from the JSON.
 */
package com.cyrerel.app.data.model

data class AuthResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val user: User? = null,
    val token: String? = null
)
