/*
 * Room queries over cached_posts: an observable newest-first list, lookup by id, upsert by id, and
 * deletions.
 */
package com.cyrerel.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * DAO for cached posts.
 */
@Dao
interface PostDao {
    /**
     * Orders createdAt as text, so the result is chronological only for sortable timestamp
     * strings.
     */
    @Query("SELECT * FROM cached_posts ORDER BY createdAt DESC")
    fun getAllCachedPosts(): Flow<List<CachedPost>>

    @Query("SELECT * FROM cached_posts WHERE id = :postId")
    suspend fun getPostById(postId: String): CachedPost?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosts(posts: List<CachedPost>)

    @Query("DELETE FROM cached_posts")
    suspend fun clearAll()

    /**
     * Drops rows cached before expireTime, given in epoch milliseconds like cachedAt.
     */
    @Query("DELETE FROM cached_posts WHERE cachedAt < :expireTime")
    suspend fun deleteExpiredPosts(expireTime: Long)
}
