/*
 * Immutable snapshot of the post form: its text, loading and error state, and whether submission
 * succeeded.
 */
package com.cyrerel.app.ui.compose

data class CreatePostUiState(
    val title: String = "",
    val content: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val postSuccess: Boolean = false
)
