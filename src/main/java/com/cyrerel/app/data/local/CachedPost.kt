/*
 * Room entity holding one cached post per id in the cached_posts table.
 */
package com.cyrerel.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * cachedAt defaults to the object's construction time in epoch milliseconds, which
 * PostDao.deleteExpiredPosts compares against to drop stale rows.
 */
@Entity(tableName = "cached_posts")
data class CachedPost(
    @PrimaryKey
    val id: String,
    val title: String,
    val content: String,
    val contentText: String,
    val createdAt: String,
    val likeCount: Int,
    val commentCount: Int,
    val username: String,
    val name: String,
    val userId: Long,
    val image: String?,
    val category: String?,
    val liked: Boolean,
    val cachedAt: Long = System.currentTimeMillis()
)
