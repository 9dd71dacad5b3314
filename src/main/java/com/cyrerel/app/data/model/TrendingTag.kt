/*
 * Describes one trending tag with its post count. trend_score is kept as a string that defaults to
 * "0", and displayName is read under its own camelCase key.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

data class TrendingTag(
    val tag: String = "",
    val displayName: String = "",
    @SerializedName("tweet_count") val tweetCount: Int = 0,
    @SerializedName("trend_score") val trendScore: String = "0"
)
