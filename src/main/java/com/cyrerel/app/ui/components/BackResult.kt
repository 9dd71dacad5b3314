/*
 * Passes a string result back down the navigation stack through the lower entry's
 * SavedStateHandle. leaveResult writes the value there and pops. BackResultEffect, in the lower
 * screen, reads the key as a StateFlow, hands the value to its callback and clears the key so the
 * value isn't delivered twice.
 */
package com.cyrerel.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavController

/** Goes back, leaving the screen below a result under the key (a deleted post's id, say). */
fun NavController.leaveResult(key: String, value: String) {
    // Set before popping, while previousBackStackEntry is still the screen being returned to; with
    // no previous entry nothing is stored, but the pop still runs.
    previousBackStackEntry?.savedStateHandle?.set(key, value)
    popBackStack()
}

/** In the screen below: hands onResult what a screen opened from it left under the key, once. */
@Composable
fun BackResultEffect(navController: NavController, key: String, onResult: (String) -> Unit) {
    // Remembered so the same handle is used across recompositions; with no back-stack entry the
    // effect does nothing.
    val handle = remember { navController.currentBackStackEntry?.savedStateHandle } ?: return
    val result by handle.getStateFlow<String?>(key, null).collectAsState()
    LaunchedEffect(result) {
        result?.let(onResult)
        // Clearing makes the flow emit null, which reruns the effect with nothing to hand over.
        // Without it, the value would stay in the handle and be handed over again whenever this
        // effect starts anew.
        handle[key] = null
    }
}
