/*
 * Exposes the stored accounts, a clock that ticks about once a second, and lock and PIN state to
 * the UI as state flows, all backed by AuthenticatorStorage. Each account change goes to storage
 * first and then reloads the whole list from it, so the flow shows the saved, issuer-sorted list.
 * The ticking loop runs in viewModelScope until onCleared cancels it.
 */
package com.cyrerel.app.ui.authenticator

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AuthenticatorViewModel @Inject constructor(
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Kept so that onCleared can cancel the ticking loop.
     */
    private var timerJob: Job? = null

    private val storage = AuthenticatorStorage(context)
    
    private val _accounts = MutableStateFlow<List<AuthenticatorAccount>>(emptyList())
    val accounts: StateFlow<List<AuthenticatorAccount>> = _accounts.asStateFlow()
    
    private val _currentTime = MutableStateFlow(System.currentTimeMillis())
    val currentTime: StateFlow<Long> = _currentTime.asStateFlow()
    
    private val _isLocked = MutableStateFlow(false)
    val isLocked: StateFlow<Boolean> = _isLocked.asStateFlow()
    
    private val _pinEnabled = MutableStateFlow(false)
    val pinEnabled: StateFlow<Boolean> = _pinEnabled.asStateFlow()

    /**
     * Accounts load first, then ticking starts, then PIN state is read; the screen starts locked
     * when a PIN is set.
     */
    init {
        loadAccounts()
        startTimer()
        loadPinSettings()
    }

    private fun loadAccounts() {
        _accounts.value = storage.getAccounts()
    }

    private fun startTimer() {
        timerJob = viewModelScope.launch {
            while (isActive) {
                // The UI can recompute codes and countdowns from this value; the delay comes after
                // each update, so ticks are at least one second apart.
                _currentTime.value = System.currentTimeMillis()
                delay(1000)
            }
        }
    }

    private fun loadPinSettings() {
        _pinEnabled.value = storage.isPinEnabled()
        // The screen is locked exactly when a PIN exists.
        _isLocked.value = _pinEnabled.value
    }

    fun unlock() {
        _isLocked.value = false
    }

    fun lock() {
        // Without a PIN, lock does nothing.
        if (_pinEnabled.value) {
            _isLocked.value = true
        }
    }

    fun setPin(pin: String) {
        storage.setPin(pin)
        _pinEnabled.value = true
        // Setting a PIN leaves the screen unlocked; it becomes locked only on a later lock call or
        // a new load.
        _isLocked.value = false
    }

    fun removePin() {
        storage.clearPin()
        _pinEnabled.value = false
        _isLocked.value = false
    }

    /**
     * This returns only the check's result; isLocked changes only when unlock is called.
     */
    fun verifyPin(pin: String): Boolean {
        return storage.verifyPin(pin)
    }

    /**
     * Algorithm, digits and period take their defaults of SHA1, 6 and 30.
     */
    fun addAccount(issuer: String, accountName: String, secret: String) {
        val account = AuthenticatorAccount(
            issuer = issuer,
            accountName = accountName,
            secret = secret
        )
        storage.addAccount(account)
        loadAccounts()
    }

    fun addAccountFromOtpauth(data: OtpauthData) {
        storage.addAccount(data.toAccount())
        loadAccounts()
    }

    fun deleteAccount(id: String) {
        storage.deleteAccount(id)
        loadAccounts()
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }
}
