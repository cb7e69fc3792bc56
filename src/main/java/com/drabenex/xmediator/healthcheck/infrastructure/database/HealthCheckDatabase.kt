/*
 * Provides one process-wide Room database holding Event rows, reached through EventDao;
 * getInstance builds it lazily and uses double-checked locking so that concurrent first calls
 * share a single instance.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Event::class],
    version = 1,
    exportSchema = false
)
internal abstract class HealthCheckDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao

    companion object {
        private const val DATABASE_NAME = "healthcheck_db"
        @Volatile
        private var instance: HealthCheckDatabase? = null

        fun getInstance(context: Context): HealthCheckDatabase {
            // The fast path reads the volatile field without locking; the second check inside
            // synchronized stops two threads that both saw null from each building a database.
            instance?.let { return it }

            synchronized(this) {
                instance?.let { return it }

                instance = Room.databaseBuilder(
                    context.applicationContext,
                    HealthCheckDatabase::class.java,
                    DATABASE_NAME
                ).fallbackToDestructiveMigration().build()

                return instance!!
            }
        }
    }
}
