/*
 * Computes one TOTP code from a Base32 secret and a time-step counter that the caller works out.
 * decodeBase32 is also used on its own by the authenticator screen to check a typed secret before
 * storing it.
 */
package com.cyrerel.app.ui.authenticator

import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * RFC 6238 TOTP over a Base32 secret, for the time step that an account counts: HMAC-SHA1 unless
 * the account gives SHA256 or SHA512, with RFC 4226 truncation.
 */
object TotpUtils {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun generateCodeForCounter(secret: String, counter: Long, digits: Int, algorithm: String): String {
        // e.g. "sha256" becomes "HmacSHA256"; a name the platform doesn't know makes getInstance
        // throw NoSuchAlgorithmException to the caller.
        val mac = Mac.getInstance("Hmac${algorithm.uppercase()}")
        // SecretKeySpec throws IllegalArgumentException on an empty key, such as a secret made
        // only of spaces or '='.
        mac.init(SecretKeySpec(decodeBase32(secret), mac.algorithm))
        // The counter is written as 8 big-endian bytes, ByteBuffer's default order.
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array())
        // Dynamic truncation: the last byte's low 4 bits pick an offset from 0 to 15. The four
        // bytes from there, with the top bit masked off, form a non-negative 31-bit number; 15 + 3
        // still fits even a 20-byte SHA1 hash.
        val offset = hash.last().toInt() and 0x0f
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
            ((hash[offset + 1].toInt() and 0xff) shl 16) or
            ((hash[offset + 2].toInt() and 0xff) shl 8) or
            (hash[offset + 3].toInt() and 0xff)
        // 10 to the power digits, built in a Long. For 6 digits it is 1000000, so 1234567890 gives
        // 567890, and a remainder of 42 is padded to "000042".
        var modulus = 1L
        repeat(digits) { modulus *= 10 }
        return (binary % modulus).toString().padStart(digits, '0')
    }

    /** Case, spaces and '=' padding are ignored; any other character outside Base32 is refused. */
    fun decodeBase32(secret: String): ByteArray {
        val clean = secret.uppercase().filter { it != ' ' && it != '=' }
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in clean) {
            val value = ALPHABET.indexOf(c)
            require(value >= 0) { "Invalid Base32 character: $c" }
            // Only the low bits of buffer are ever read, so shifting old bits out the top does no
            // harm. Eight characters give 40 bits, exactly 5 bytes; fewer than 8 bits left at the
            // end are dropped, so "AB" (10 bits) yields one byte.
            buffer = (buffer shl 5) or value
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xff)
            }
        }
        return out.toByteArray()
    }
}
