/*
 * Stores the dark-mode flag and the signed-in user's id, name and admin flag in one private
 * SharedPreferences file, and exposes each one as a cold Flow. Every flow is built by watch. It
 * emits the current value when collected, then a new value whenever any key in the file changes,
 * with repeats dropped. Writers use apply, so a change is visible to reads at once and reaches
 * collectors through the change listener.
 */
package com.cyrerel.app.data.local

import android.content.Context
import android.content.SharedPreferences
import com.cyrerel.app.data.model.User
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * App settings and the signed-in user, kept in SharedPreferences. Every instance reads the same
 * file, so a change made through one is seen by the flows of the others.
 */
class UserPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each collector registers its own listener and unregisters it when collection stops. The
     * listener fires for a change to any key, so read re-reads its own key and
     * distinctUntilChanged drops emissions where that key stayed the same. trySend never suspends
     * inside the callback. The first value is sent after registration, so a write in between is
     * still delivered.
     */
    private fun <T> watch(read: (SharedPreferences) -> T): Flow<T> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, _ -> trySend(read(p)) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(read(prefs))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    fun isDarkMode(): Flow<Boolean> = watch { it.getBoolean(KEY_DARK_MODE, false) }

    fun setDarkMode(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply()
    }

    /** 0 while nobody is signed in. */
    fun userId(): Flow<Long> = watch { it.getLong(KEY_USER_ID, 0) }

    fun username(): Flow<String?> = watch { it.getString(KEY_USERNAME, null) }

    fun isAdmin(): Flow<Boolean> = watch { it.getBoolean(KEY_IS_ADMIN, false) }

    fun saveUser(user: User) {
        prefs.edit()
            .putLong(KEY_USER_ID, user.id)
            .putString(KEY_USERNAME, user.username)
            .putBoolean(KEY_IS_ADMIN, user.isAdmin)
            .apply()
    }

    /**
     * Removing the keys makes userId fall back to 0, which the repository reads as signed out. The
     * dark-mode setting is kept.
     */
    fun clearUser() {
        prefs.edit().remove(KEY_USER_ID).remove(KEY_USERNAME).remove(KEY_IS_ADMIN).apply()
    }

    companion object {
        private const val PREFS_NAME = "user_prefs"
        private const val KEY_DARK_MODE = "dark_mode"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_IS_ADMIN = "is_admin"
    }
}
