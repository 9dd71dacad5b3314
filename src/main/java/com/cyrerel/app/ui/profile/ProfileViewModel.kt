/*
 * Loads a user profile into a single observable UI state and passes the login and dark-mode flows
 * straight through from the repository. load and logout each run on viewModelScope and write the
 * state with update, so observers of uiState see every step. uiState moves from loading to either
 * a user or an error message. logout clears the stored session through the repository first and
 * only then resets the whole state to its defaults.
 */
package com.cyrerel.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerel.app.data.model.User
import com.cyrerel.app.data.repository.CyrerelRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ProfileUiState(
    val user: User? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)

class ProfileViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    /**
     * The only writer of the state; callers get the read-only uiState view, so every change goes
     * through the methods below.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    val isLoggedIn: Flow<Boolean> = repository.isLoggedIn

    val isDarkMode: Flow<Boolean> = repository.isDarkMode()

    /** The signed-in user from action=me when username is null, else that user. */
    fun load(username: String?) {
        // Each call starts its own coroutine, so two overlapping loads both write the state and
        // whichever finishes last decides what is shown.
        viewModelScope.launch {
            // Clearing error here means a retry hides the previous failure while it runs; user is
            // kept, so an old profile stays visible during a reload.
            _uiState.update { it.copy(isLoading = true, error = null) }
            val result = if (username == null) repository.getCurrentUser() else repository.getUserProfile(username)
            // On failure only the error is set and the previous user is left in place, so a failed
            // reload still shows the last profile beside its message.
            result
                .onSuccess { response -> _uiState.update { it.copy(isLoading = false, user = response.user) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.message) } }
        }
    }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
            // Replaces the state rather than copying it, so user, error and isLoading all return
            // to their defaults after logout.
            _uiState.update { ProfileUiState() }
        }
    }

    fun setDarkMode(enabled: Boolean) = repository.setDarkMode(enabled)
}
