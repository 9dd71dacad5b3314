/*
 * Holds one page of search hits, a has_more flag and a total count.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

data class SearchResult(
    val tweets: List<Post> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    val total: Int = 0
)
