/*
 * Comment as sent by the server; SerializedName maps snake_case JSON keys, and missing keys keep
 * the empty or zero defaults.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

data class Comment(
    val id: String = "",
    @SerializedName("post_id") val postId: String = "",
    @SerializedName("user_id") val userId: Long = 0,
    val username: String = "",
    val name: String = "",
    val content: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("like_count") val likeCount: Int = 0
)
