/*
 * Room database holding only the cached_posts table and exposing PostDao to callers.
 */
package com.cyrerel.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Changing CachedPost columns requires raising this version number.
 */
@Database(
    entities = [CachedPost::class],
    version = 1,
    exportSchema = false
)
abstract class CyrerelDatabase : RoomDatabase() {
    abstract fun postDao(): PostDao

    companion object {
        const val DATABASE_NAME = "cyrerel_db"
    }
}
