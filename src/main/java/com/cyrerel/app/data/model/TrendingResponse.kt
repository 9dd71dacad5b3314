/*
 * Wraps the list of trending tags, which is empty by default.
 */
package com.cyrerel.app.data.model

data class TrendingResponse(
    val trending: List<TrendingTag> = emptyList()
)
