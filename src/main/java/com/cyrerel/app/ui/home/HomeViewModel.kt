/*
 * Holds the home timeline state and loads it page by page from CyrerelRepository. Every change
 * goes through the single MutableStateFlow. Page 1 replaces the posts and later pages append to
 * them. A failed first load falls back to cached posts. Likes and removals patch the list in place
 * rather than refetching.
 */
package com.cyrerel.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerel.app.data.model.Post
import com.cyrerel.app.data.repository.CyrerelRepository
import com.cyrerel.app.ui.components.withLike
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * hasMore starts false, so loadMore does nothing until a first page has loaded successfully.
 */
data class HomeUiState(
    val posts: List<Post> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val currentPage: Int = 1,
    val error: String? = null
)

class HomeViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        // The first page is requested as soon as the view model is created, before any screen
        // calls it.
        loadTimeline()
    }

    /**
     * One routine serves the first load, refresh and paging. The page number decides both which
     * flag to set and whether results replace or extend the list.
     */
    private fun loadTimeline(page: Int = 1) {
        viewModelScope.launch {
            // Exactly one flag is raised. isLoading is set for page 1 with nothing shown,
            // isRefreshing for page 1 over existing posts, and isLoadingMore for page 2 and above.
            _uiState.update { it.copy(
                isLoading = page == 1 && it.posts.isEmpty(),
                isRefreshing = page == 1 && it.posts.isNotEmpty(),
                isLoadingMore = page > 1
            ) }
            // currentPage moves only on success, so a failed page is requested again by the next
            // loadMore.
            repository.getTimeline(page)
                .onSuccess { resp ->
                    _uiState.update { it.copy(
                        posts = if (page == 1) resp.tweets else it.posts + resp.tweets,
                        currentPage = page, hasMore = resp.hasMore,
                        isLoading = false, isRefreshing = false, isLoadingMore = false, error = null
                    ) }
                }
                .onFailure { e ->
                    // With nothing shown yet, the posts cached from earlier fetches stand in.
                    val cached = if (_uiState.value.posts.isEmpty()) repository.getCachedPosts() else null
                    // On failure the flags clear and existing posts stay, unless the list was
                    // empty and a cache was read.
                    _uiState.update { it.copy(
                        posts = cached ?: it.posts,
                        isLoading = false, isRefreshing = false, isLoadingMore = false,
                        error = e.message ?: "加载失败"
                    ) }
                }
        }
    }

    fun refresh() = loadTimeline()

    fun loadMore() {
        val state = _uiState.value
        // The guards stop overlapping page requests. They do not block a page request while a
        // refresh is running.
        if (state.isLoadingMore || state.isLoading || !state.hasMore) return
        loadTimeline(state.currentPage + 1)
    }

    /**
     * The list changes only when the repository call succeeds. A failed like leaves the posts and
     * the heart as they were.
     */
    fun likePost(postId: String) {
        viewModelScope.launch {
            repository.likePost(postId).onSuccess { response ->
                _uiState.update { it.copy(posts = it.posts.withLike(postId, response)) }
            }
        }
    }

    /**
     * Removing an id that is not in the list leaves it unchanged.
     */
    fun removePost(postId: String) {
        _uiState.update { state -> state.copy(posts = state.posts.filterNot { it.id == postId }) }
    }
}
