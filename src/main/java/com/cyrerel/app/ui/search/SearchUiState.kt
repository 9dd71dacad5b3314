/*
 * Immutable snapshot of the search screen: typed text, loaded results, request flags, paging
 * position and the last error message.
 */
package com.cyrerel.app.ui.search

import com.cyrerel.app.data.model.Post

data class SearchUiState(
    val query: String = "",
    val results: List<Post> = emptyList(),
    val isSearching: Boolean = false,
    val hasSearched: Boolean = false,
    val hasMore: Boolean = false,
    val currentPage: Int = 1,
    val error: String? = null
)
