/*
 * Drives the search screen through one StateFlow that every public method changes with update, so
 * collectors always see whole snapshots. Typing starts a debounced search, while search runs one
 * at once; both go through doSearch, which replaces the results and resets paging. loadMore
 * appends the next page for the query whose results are shown. likePost patches one liked post
 * inside the current results.
 */
package com.cyrerel.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrerel.app.data.repository.CyrerelRepository
import com.cyrerel.app.ui.components.withLike
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * The pending debounce coroutine from updateQuery, cancelled by each keystroke and by search.
     */
    private var searchJob: Job? = null

    /** The search or load-more request in flight; a newer search cancels it. */
    private var requestJob: Job? = null

    /** The query whose results are shown, which loadMore goes on with. */
    private var searchedQuery = ""

    fun updateQuery(query: String) {
        _uiState.update { it.copy(query = query) }
        // Cancelling before the length check means that shortening the text below two characters
        // drops a pending search but leaves the shown results.
        searchJob?.cancel()
        // Trimming first means " a " counts as one character and starts nothing.
        if (query.trim().length >= 2) {
            // Debounce typing before searching
            searchJob = viewModelScope.launch {
                // A keystroke within 400 ms cancels this coroutine during the delay, so only the
                // last pause triggers a request.
                delay(400)
                doSearch(query.trim())
            }
        }
    }

    fun search(query: String) {
        // Queries that are too short are ignored here without cancelling a pending debounce.
        if (query.trim().length < 2) return
        searchJob?.cancel()
        doSearch(query.trim())
    }

    /**
     * This runs in its own coroutine, so cancelling searchJob stops only a pending debounce, not a
     * started request; the next search cancels that.
     */
    private fun doSearch(query: String) {
        requestJob?.cancel()
        requestJob = viewModelScope.launch {
            // Paging is reset on success, so after a failure loadMore goes on with the earlier
            // results.
            _uiState.update { it.copy(isSearching = true, error = null) }
            repository.search(query).fold(
                onSuccess = { data ->
                    searchedQuery = query
                    _uiState.update {
                        it.copy(
                            results = data.tweets,
                            isSearching = false,
                            hasSearched = true,
                            hasMore = data.hasMore,
                            currentPage = 1
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update {
                        it.copy(
                            isSearching = false,
                            hasSearched = true,
                            error = error.message
                        )
                    }
                }
            )
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // This guard stops a second page request while any search or page load is running, and
        // after the last page.
        if (!state.hasMore || state.isSearching) return

        requestJob = viewModelScope.launch {
            _uiState.update { it.copy(isSearching = true) }
            // With currentPage 1 this requests page 2; currentPage moves to 2 only on success, so
            // a failed page is asked for again on the next call.
            val nextPage = state.currentPage + 1
            repository.search(searchedQuery, nextPage).fold(
                onSuccess = { data ->
                    _uiState.update {
                        it.copy(
                            results = it.results + data.tweets,
                            isSearching = false,
                            hasMore = data.hasMore,
                            currentPage = nextPage
                        )
                    }
                },
                onFailure = {
                    _uiState.update { it.copy(isSearching = false) }
                }
            )
        }
    }

    fun likePost(postId: String) {
        viewModelScope.launch {
            // A failed like leaves the state unchanged, with no error shown.
            repository.likePost(postId).onSuccess { response ->
                _uiState.update { it.copy(results = it.results.withLike(postId, response)) }
            }
        }
    }
}
