/*
 * Keeps the sign-in form as one immutable AuthUiState in a StateFlow and changes it only through
 * update, so each edit is a single atomic copy. submit takes a snapshot of the form, calls login
 * or register on the repository, and then records either success or the failure's message.
 */
package com.cyrerel.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerel.app.data.repository.CyrerelRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * success is the signal AuthScreen waits on before leaving; error is cleared by any edit or mode
 * switch.
 */
data class AuthUiState(
    val username: String = "",
    val password: String = "",
    val name: String = "",
    val isRegister: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false
)

class AuthViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun updateUsername(value: String) = _uiState.update { it.copy(username = value, error = null) }

    fun updatePassword(value: String) = _uiState.update { it.copy(password = value, error = null) }

    fun updateName(value: String) = _uiState.update { it.copy(name = value, error = null) }

    fun toggleMode() = _uiState.update { it.copy(isRegister = !it.isRegister, error = null) }

    fun submit() {
        // The snapshot is taken before launching, so edits made while the request runs don't
        // change what is sent.
        val state = _uiState.value
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            // Username and name are trimmed but the password is not, so spaces in a password
            // count.
            val result = if (state.isRegister) {
                repository.register(state.username.trim(), state.password, state.name.trim())
            } else {
                repository.login(state.username.trim(), state.password)
            }
            // isLoading is reset on both paths so the button returns; the fallback message is used
            // only when the exception carries none.
            result
                .onSuccess { _uiState.update { it.copy(isLoading = false, success = true) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.message ?: "登录失败") } }
        }
    }
}
