/*
 * Holds a user's profile parsed by Gson; since every field has a default, keys absent from the
 * JSON keep zero, empty or null values.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

data class User(
    val id: Long = 0,
    val username: String = "",
    val name: String = "",
    val avatar: String? = null,
    val bio: String? = null,
    @SerializedName("post_count") val postCount: Long = 0,
    @SerializedName("follower_count") val followerCount: Long = 0,
    @SerializedName("following_count") val followingCount: Long = 0,
    @SerializedName("is_admin") val isAdmin: Boolean = false
)
