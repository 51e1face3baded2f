/*
 * Defines the Room database that holds ServerExtraInfo rows and hands out one shared instance
 * built on first request.
 */
package com.zendavel.qmediatv.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.zendavel.qmediatv.model.ServerExtraInfo

@Database(entities = [ServerExtraInfo::class], version = 1)
abstract class QmediaTVDatabase : RoomDatabase() {

    abstract fun serverExtraInfoDao(): ServerExtraInfoDao

    companion object {

        private val DATABASE_NAME = "qmedia_tv_extra_db"

        @Volatile
        private var INSTANCE: QmediaTVDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): QmediaTVDatabase {
            // The fast path reads the volatile field without locking. Otherwise the database is
            // built while holding the companion's lock.
            var db = INSTANCE

            if (db != null) {
                return db!!
            }

            synchronized(this) {
                // Uses the application context so that no Activity is retained. On a schema
                // version change with no migration, the tables are dropped and rebuilt, and stored
                // rows are lost.
                db = Room.databaseBuilder(context.applicationContext, QmediaTVDatabase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
                INSTANCE = db
                return db!!
            }
        }
    }
}
