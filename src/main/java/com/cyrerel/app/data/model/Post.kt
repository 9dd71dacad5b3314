/*
 * Holds one post as parsed by Gson, with snake_case JSON keys mapped to camelCase properties
 * through SerializedName.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id has no default. originalImage removes every "/thumb_" segment from image, so
 * "a/thumb_b.jpg" becomes "a/b.jpg". It stays null when image is null.
 */
data class Post(
    val id: String,
    val title: String = "",
    val content: String = "",
    @SerializedName("content_text") val contentText: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("comment_count") val commentCount: Int = 0,
    val username: String = "",
    val name: String = "",
    val user: UserBrief? = null,
    val image: String? = null,
    val category: String? = null,
    val tags: List<String>? = null,
    val liked: Boolean = false
) {
    // Full-size image URL, derived from the thumbnail path
    val originalImage: String?
        get() = image?.replace("/thumb_", "/")
}
