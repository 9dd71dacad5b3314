/*
 * Holds everything the post detail screen renders: the loaded post and comments, permissions, and
 * the flags for loading, deleting and commenting.
 */
package com.cyrerel.app.ui.post

import com.cyrerel.app.data.model.Comment
import com.cyrerel.app.data.model.Post

data class PostDetailUiState(
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val post: Post? = null,
    val comments: List<Comment> = emptyList(),
    val canManage: Boolean = false,
    val isDeleting: Boolean = false,
    val isDeleted: Boolean = false,
    val commentText: String = "",
    val isSendingComment: Boolean = false
)
