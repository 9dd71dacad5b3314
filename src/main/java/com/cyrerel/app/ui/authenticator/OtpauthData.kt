package com.cyrerel.app.ui.authenticator

import java.net.URI
import java.net.URLDecoder

/** An account read from an otpauth://totp/Issuer:account?secret=…&issuer=… URI. */
data class OtpauthData(
    val issuer: String,
    val accountName: String,
    val secret: String,
    val algorithm: String = "SHA1",
    val digits: Int = 6,
    val period: Long = 30
) {
    fun toAccount(): AuthenticatorAccount = AuthenticatorAccount(
        issuer = issuer,
        accountName = accountName,
        secret = secret,
        algorithm = algorithm,
        digits = digits,
        period = period
    )

    companion object {
        /** Null for text that isn't an otpauth://totp URI with a secret. */
        fun parse(text: String): OtpauthData? {
            // Malformed URI syntax gives null instead of throwing.
            val uri = runCatching { URI(text.trim()) }.getOrNull() ?: return null
            if (uri.scheme != "otpauth" || uri.host != "totp") return null
            // The raw query is split first and each name and value decoded afterwards, so an
            // encoded '&' or '=' inside a value survives. Parts with no '=' are dropped, and a
            // repeated name keeps its last value.
            val params = uri.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                decode(it.substringBefore('=')) to decode(it.substringAfter('='))
            }
            val secret = params["secret"]?.takeIf { it.isNotBlank() } ?: return null
            // getPath is already percent-decoded.
            val label = uri.path.orEmpty().removePrefix("/")
            // With no issuer parameter, "/Issuer:me" gives issuer "Issuer" and account "me". "/me"
            // gives issuer "" and account "me", because substringAfter returns the whole label
            // when there is no ':'.
            return OtpauthData(
                issuer = params["issuer"] ?: label.substringBefore(':', ""),
                accountName = label.substringAfter(':'),
                secret = secret,
                algorithm = params["algorithm"] ?: "SHA1",
                digits = params["digits"]?.toIntOrNull() ?: 6,
                period = params["period"]?.toLongOrNull() ?: 30
            )
        }

        // URLDecoder also turns '+' into a space, so a literal '+' in a value must arrive as %2B.
        private fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")
    }
}
