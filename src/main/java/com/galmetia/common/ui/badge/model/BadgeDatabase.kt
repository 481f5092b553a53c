/*
 * A Room database that exposes the badge DAOs through one lazily built, process-wide instance
 * returned by getDatabase.
 */
package com.galmetia.common.ui.badge.model

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class BadgeDatabase : RoomDatabase() {

    abstract fun getBadgeDao(): BadgeDao
    abstract fun getBadgeLevelDao(): BadgeInfoDao

    companion object {
        /**
         * Volatile makes a written instance visible to threads that take the unsynchronized fast
         * path.
         */
        @Volatile
        private var instance: BadgeDatabase? = null
        fun getDatabase(context: Context): BadgeDatabase {
            return instance ?: synchronized(this) {
                instance?.let { return it }
                val database = Room.databaseBuilder(
                    context.applicationContext,
                    BadgeDatabase::class.java,
                    "badge_2.0.db"
                ).e().d()
                instance = database
                database
            }
        }
    }
}
