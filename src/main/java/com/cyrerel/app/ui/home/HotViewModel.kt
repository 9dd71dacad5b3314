/*
 * Keeps the state of a trending screen: a list of trending tags and a paged list of posts, which
 * are either general hot posts or search results for one chosen tag. Every change goes through one
 * MutableStateFlow that is exposed read-only, and each step copies the state with new flags, data
 * or error. Loading the tags at creation also fills the post list while it is empty. Choosing a
 * tag, paging and refreshing all start post loads through one job reference, so a tag change can
 * cancel the load in flight.
 */
package com.cyrerel.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerel.app.data.model.TrendingTag
import com.cyrerel.app.data.repository.CyrerelRepository
import com.cyrerel.app.ui.components.withLike
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HotViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CategoriesUiState())
    val uiState: StateFlow<CategoriesUiState> = _uiState.asStateFlow()

    /** The posts' load in flight; choosing another tag, or none, cancels it. */
    private var postsJob: Job? = null

    init {
        loadTrending()
    }

    fun loadTrending() {
        viewModelScope.launch {
            // The first load shows the full loading state. Once tags exist, a reload shows only
            // the refresh indicator, so the old tags stay visible.
            _uiState.update { it.copy(
                isLoadingTags = it.trendingTags.isEmpty(),
                isRefreshing = it.trendingTags.isNotEmpty(),
                error = null
            ) }
            repository.getTrending()
                .onSuccess { response ->
                    _uiState.update { it.copy(
                        trendingTags = response.trending,
                        isLoadingTags = false,
                        isRefreshing = false,
                        lastUpdateTime = System.currentTimeMillis()
                    ) }
                    // Posts are fetched only when none are loaded, so a refresh keeps the current
                    // list and its page. The failure branch does the same, so hot posts can still
                    // appear without tags.
                    if (_uiState.value.posts.isEmpty()) loadHotPosts()
                }
                .onFailure { e ->
                    _uiState.update { it.copy(
                        isLoadingTags = false,
                        isRefreshing = false,
                        error = e.message ?: "加载失败"
                    ) }
                    if (_uiState.value.posts.isEmpty()) loadHotPosts()
                }
        }
    }

    /**
     * A null tag returns to hot posts and always reloads. Re-choosing the current tag is ignored.
     * Otherwise the list is emptied, the page is reset to 1 and the previous load is cancelled, so
     * its late result cannot overwrite the new list.
     */
    fun selectTag(tag: TrendingTag?) {
        if (tag == null) {
            postsJob?.cancel()
            _uiState.update { it.copy(
                selectedTag = null, posts = emptyList(), hasMorePosts = false, currentPostPage = 1
            ) }
            loadHotPosts()
            return
        }
        // Tags are compared by their tag text, not as objects.
        if (_uiState.value.selectedTag?.tag == tag.tag) return
        postsJob?.cancel()
        _uiState.update { it.copy(
            selectedTag = tag, posts = emptyList(), hasMorePosts = false, currentPostPage = 1
        ) }
        loadPostsForTag(tag)
    }

    /**
     * Page 1 replaces the list and sets isLoadingPosts, while later pages append and set only
     * isLoadingMore. On failure, page 1 clears the list but later pages keep what is loaded.
     * currentPostPage is left unchanged, so the next loadMorePosts asks for the same page again.
     */
    private fun loadHotPosts(page: Int = 1) {
        postsJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoadingPosts = page == 1, isLoadingMore = page > 1) }
            repository.getHotPosts(page)
                .onSuccess { resp ->
                    _uiState.update { it.copy(
                        posts = if (page == 1) resp.tweets else it.posts + resp.tweets,
                        currentPostPage = page, hasMorePosts = resp.hasMore,
                        isLoadingPosts = false, isLoadingMore = false,
                        error = null
                    ) }
                }
                .onFailure {
                    _uiState.update { it.copy(
                        posts = if (page == 1) emptyList() else it.posts,
                        isLoadingPosts = false, isLoadingMore = false
                    ) }
                }
        }
    }

    private fun loadPostsForTag(tag: TrendingTag, page: Int = 1) {
        postsJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoadingPosts = page == 1, isLoadingMore = page > 1) }
            // Searches by the tag's text. The results are handled as in loadHotPosts, except that
            // success leaves error as it was.
            repository.search(tag.tag, page)
                .onSuccess { resp ->
                    _uiState.update { it.copy(
                        posts = if (page == 1) resp.tweets else it.posts + resp.tweets,
                        currentPostPage = page, hasMorePosts = resp.hasMore,
                        isLoadingPosts = false, isLoadingMore = false
                    ) }
                }
                .onFailure {
                    _uiState.update { it.copy(
                        posts = if (page == 1) emptyList() else it.posts,
                        isLoadingPosts = false, isLoadingMore = false
                    ) }
                }
        }
    }

    fun loadMorePosts() {
        val state = _uiState.value
        // Blocks overlapping loads and paging past the end. For example, with currentPostPage 2
        // and hasMorePosts true, page 3 is requested from the search if a tag is selected,
        // otherwise from hot posts.
        if (state.isLoadingMore || state.isLoadingPosts || !state.hasMorePosts) return
        val nextPage = state.currentPostPage + 1
        state.selectedTag?.let { loadPostsForTag(it, nextPage) } ?: loadHotPosts(nextPage)
    }

    /**
     * Only a successful response changes the state; a failure leaves the post unchanged.
     */
    fun likePost(postId: String) {
        viewModelScope.launch {
            repository.likePost(postId)
                .onSuccess { response ->
                    // Falls back to local values when the server omits them.
                    _uiState.update { state -> state.copy(posts = state.posts.withLike(postId, response)) }
                }
        }
    }

    /** Drops a post that was deleted from its detail screen. */
    fun removePost(postId: String) {
        // Every post with a matching id is dropped; an unknown id leaves the list as it is.
        _uiState.update { state -> state.copy(posts = state.posts.filterNot { it.id == postId }) }
    }

    /**
     * Reloads the tags. Posts are refetched only if the list is empty, as loadTrending decides.
     */
    fun refresh() {
        loadTrending()
    }
}
