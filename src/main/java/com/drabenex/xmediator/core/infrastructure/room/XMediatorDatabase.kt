/*
 * Defines the Room database that holds the waterfall result and impression details tables, and
 * hands out one shared instance per process. The instance is built lazily on the first getInstance
 * call and reused after that. The companion also exposes a coroutine scope that runs on the IO
 * dispatcher.
 */
package com.drabenex.xmediator.core.infrastructure.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * If the version is raised without a migration, the builder's destructive fallback drops both
 * tables and recreates them empty.
 */
@Database(
    entities = [
        WaterfallResultEntity::class,
        ImpressionDetailsEntity::class,
    ],
    version = 3,
)
abstract class XMediatorDatabase : RoomDatabase() {
    abstract fun waterfallResultDao(): WaterfallResultsDao

    companion object {
        private const val DATABASE_NAME = "xmediator_db"

        /**
         * Volatile lets threads that read the field outside the lock see the built instance.
         */
        @Volatile
        private var instance: XMediatorDatabase? = null
        /**
         * CoroutineScope adds a plain Job here, so one failing child cancels the whole scope.
         */
        val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

        fun getInstance(context: Context): XMediatorDatabase {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // building a database.
                val newInstance = instance ?:
                    Room.databaseBuilder(
                        context.applicationContext,
                        XMediatorDatabase::class.java,
                        DATABASE_NAME,
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                instance = newInstance
                newInstance
            }
        }
    }
}
