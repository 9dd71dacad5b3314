/*
 * Holds one timeline page of posts with paging fields: has_more, next_page (default 1) and total.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

data class TimelineResponse(
    val tweets: List<Post> = emptyList(),
    @SerializedName("has_more") val hasMore: Boolean = false,
    @SerializedName("next_page") val nextPage: Int = 1,
    val total: Int = 0
)
