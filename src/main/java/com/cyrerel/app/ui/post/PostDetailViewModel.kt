/*
 * Keeps the state of one post's detail screen in a single StateFlow and changes it from repository
 * calls, each launched in viewModelScope. The init block mirrors the login status for as long as
 * the model lives. loadPost fills in the post, its comments and whether the user may manage it.
 * The delete, like and comment actions set their own flags and store any failure message in error.
 * Every change goes through update with copy, so coroutines running at the same time don't
 * overwrite each other's fields.
 */
package com.cyrerel.app.ui.post

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerel.app.data.repository.CyrerelRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PostDetailViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(PostDetailUiState())
    val uiState: StateFlow<PostDetailUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // collect suspends for as long as the flow stays active, so it needs its own launch;
            // otherwise it would block the other work in this scope.
            repository.isLoggedIn.collect { loggedIn ->
                _uiState.update { it.copy(isLoggedIn = loggedIn) }
            }
        }
    }

    fun loadPost(postId: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            repository.getPostDetail(postId)
                .onSuccess { response ->
                    val currentUserId = repository.currentUserId().first()
                    val currentUsername = repository.currentUsername().first()
                    val admin = repository.isAdmin.first()
                    // A match on either the user id or the username counts as ownership, and admin
                    // grants canManage on its own.
                    val isOwn = response.post?.user?.id == currentUserId || response.post?.username == currentUsername
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            post = response.post,
                            comments = response.comments ?: emptyList(),
                            canManage = isOwn || admin
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.message) }
                }
        }
    }

    fun deletePost(postId: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isDeleting = true) }
            repository.deletePost(postId)
                .onSuccess {
                    _uiState.update { it.copy(isDeleting = false, isDeleted = true) }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isDeleting = false, error = e.message) }
                }
        }
    }

    fun likePost(postId: String) {
        viewModelScope.launch {
            repository.likePost(postId)
                .onSuccess { response ->
                    _uiState.update { state ->
                        state.copy(
                            post = state.post?.copy(
                                liked = response.liked ?: !(state.post.liked),
                                likeCount = response.likeCount ?: state.post.likeCount
                            )
                        )
                    }
                }
        }
    }

    fun updateCommentText(text: String) {
        _uiState.update { it.copy(commentText = text) }
    }

    fun sendComment(postId: String) {
        // Text that is blank after trimming, such as "  ", sends nothing.
        val text = _uiState.value.commentText.trim()
        if (text.isEmpty()) return

        viewModelScope.launch {
            _uiState.update { it.copy(isSendingComment = true) }

            repository.addComment(postId, text)
                .onSuccess {
                    // The input is cleared only on success, so the text survives a failed send.
                    _uiState.update { it.copy(isSendingComment = false, commentText = "") }
                    // The list is fetched again rather than appended to, in a separate coroutine.
                    loadComments(postId)
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isSendingComment = false, error = e.message) }
                }
        }
    }

    private fun loadComments(postId: String) {
        viewModelScope.launch {
            repository.getComments(postId)
                .onSuccess { response ->
                    _uiState.update { it.copy(comments = response.comments ?: emptyList()) }
                }
        }
    }
}
