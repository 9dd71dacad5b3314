/*
 * Holds one account's settings and derives its current code and the seconds left in its period
 * from a clock time in milliseconds.
 */
package com.cyrerel.app.ui.authenticator

/** The id defaults to a random UUID, so each account created gets its own. */
data class AuthenticatorAccount(
    val id: String = java.util.UUID.randomUUID().toString(),
    val issuer: String = "",
    val accountName: String = "",
    val secret: String = "",
    val algorithm: String = "SHA1",
    val digits: Int = 6,
    val period: Long = 30
) {
    fun currentCode(): String {
        return generateCode(System.currentTimeMillis())
    }
    
    fun generateCode(currentTimeMillis: Long): String {
        val timeSeconds = currentTimeMillis / 1000
        // Integer division gives the period index: at 65,500 ms with period 30, timeSeconds is 65
        // and counter is 2, the same for the whole window.
        val counter = timeSeconds / period
        return TotpUtils.generateCodeForCounter(secret, counter, digits, algorithm)
    }
    
    fun remainingSeconds(): Int {
        return remainingSeconds(System.currentTimeMillis())
    }
    
    fun remainingSeconds(currentTimeMillis: Long): Int {
        val timeSeconds = currentTimeMillis / 1000
        // At 65 s, 65 % 30 is 5, leaving 25; with a positive period the result runs from period
        // down to 1, never 0.
        return (period - (timeSeconds % period)).toInt()
    }
}
