/*
 * Keeps the account list and a PIN hash in encrypted shared preferences, under a master key built
 * with the AES-256-GCM scheme. The accounts live as one JSON array under a single key, and each
 * add, update or delete reads the whole list, changes it and writes it all back. The PIN is stored
 * only as a SHA-256 hex digest, and an empty or absent digest means no PIN is set.
 */
package com.cyrerel.app.ui.authenticator

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import java.security.MessageDigest

class AuthenticatorStorage(context: Context) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        PREFS_NAME,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    companion object {
        private const val PREFS_NAME = "authenticator_prefs"
        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_PIN_HASH = "pin_hash"
    }

    /**
     * A missing, empty or unparseable value gives an empty list, and a null from Gson fails the !!
     * and is caught the same way. The result is sorted by issuer, so the saved order is not kept.
     */
    fun getAccounts(): List<AuthenticatorAccount> {
        val accounts = mutableListOf<AuthenticatorAccount>()
        val json = sharedPreferences.getString(KEY_ACCOUNTS, "") ?: ""
        if (json.isNotEmpty()) {
            try {
                val list = Gson().fromJson(json, Array<AuthenticatorAccount>::class.java)
                accounts.addAll(list!!)
            } catch (e: Exception) {
            }
        }
        return accounts.sortedBy { it.issuer }
    }

    /**
     * There is no check for an existing id, so the same account added twice is stored twice.
     */
    fun addAccount(account: AuthenticatorAccount) {
        val accounts = getAccounts().toMutableList()
        accounts.add(account)
        saveAccounts(accounts)
    }

    fun deleteAccount(id: String) {
        val accounts = getAccounts().toMutableList()
        accounts.removeAll { it.id == id }
        saveAccounts(accounts)
    }

    fun updateAccount(account: AuthenticatorAccount) {
        val accounts = getAccounts().toMutableList()
        val index = accounts.indexOfFirst { it.id == account.id }
        // An unknown id writes nothing.
        if (index >= 0) {
            accounts[index] = account
            saveAccounts(accounts)
        }
    }

    fun isPinEnabled(): Boolean {
        val pinHash = sharedPreferences.getString(KEY_PIN_HASH, "")
        return pinHash != null && pinHash.isNotEmpty()
    }

    fun setPin(pin: String) {
        sharedPreferences.edit().putString(KEY_PIN_HASH, hashPin(pin)).apply()
    }

    fun clearPin() {
        sharedPreferences.edit().remove(KEY_PIN_HASH).apply()
    }

    fun verifyPin(pin: String): Boolean {
        val storedHash = sharedPreferences.getString(KEY_PIN_HASH, "") ?: ""
        // With no stored hash, every PIN is accepted, which matches isPinEnabled returning false.
        if (storedHash.isEmpty()) return true
        return hashPin(pin) == storedHash
    }

    private fun hashPin(pin: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(pin.toByteArray())
        // Each byte becomes two lowercase hex digits, so the stored digest is 64 characters.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    private fun saveAccounts(accounts: List<AuthenticatorAccount>) {
        val json = Gson().toJson(accounts.toTypedArray())
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // following getAccounts sees the new list.
        sharedPreferences.edit().putString(KEY_ACCOUNTS, json).apply()
    }
}
