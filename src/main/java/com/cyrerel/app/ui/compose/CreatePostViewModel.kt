/*
 * Keeps the create-post form in one state flow. The update methods replace the title or content
 * and clear any error. submitPost checks the content, calls the repository in viewModelScope, and
 * writes the outcome back into that flow.
 */
package com.cyrerel.app.ui.compose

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
 * A simple View Model to manage the state and logic for the Create Post screen.
 *
 * @param repository Data source to create a new post.
 */
class CreatePostViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreatePostUiState())
    val uiState: StateFlow<CreatePostUiState> = _uiState.asStateFlow()

    fun updateTitle(value: String) {
        // Typing clears any shown error, so a validation message goes away on the next edit.
        _uiState.update { it.copy(title = value, error = null) }
    }

    fun updateContent(value: String) {
        _uiState.update { it.copy(content = value, error = null) }
    }

    fun submitPost() {
        // This snapshot is what gets sent, so edits made while the request is running are not part
        // of this post.
        val currentState = _uiState.value
        // Only content is checked, and the title is sent as it is. A failed check sets error and
        // returns, leaving isLoading false.
        if (currentState.content.isBlank()) {
            _uiState.update { it.copy(error = "内容不能为空") }
            return
        }
        // Length counts UTF-16 chars, so 10000 passes and 10001 fails.
        if (currentState.content.length > 10000) {
            _uiState.update { it.copy(error = "内容超过10000字符限制") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            
            // A successful call can still return ok false, which shows its error or a fallback. A
            // failed call shows the exception's message.
            repository.createPost(currentState.title, currentState.content)
                .onSuccess { response ->
                    if (response.ok) {
                        _uiState.update { it.copy(isLoading = false, postSuccess = true) }
                    } else {
                        _uiState.update { it.copy(isLoading = false, error = response.error ?: "发布失败") }
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, error = e.message ?: "网络错误") }
                }
        }
    }
}
