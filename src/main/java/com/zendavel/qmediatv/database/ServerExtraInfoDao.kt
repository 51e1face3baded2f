/*
 * Holds the Room queries for the server_extra_info table, each keyed by unique_id.
 */
package com.zendavel.qmediatv.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.zendavel.qmediatv.model.ServerExtraInfo

@Dao
interface ServerExtraInfoDao {

    /**
     * REPLACE makes this an upsert: inserting an existing unique_id overwrites the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertServerExtraInfo(serverExtraInfo: ServerExtraInfo)

    @Query("SELECT * from server_extra_info where unique_id = :uniqueId LIMIT 1")
    fun loadServerExtraInfo(uniqueId: String): ServerExtraInfo

    /**
     * unique_id is the primary key, so this removes at most one row.
     */
    @Query("DELETE from server_extra_info where unique_id = :uniqueId")
    fun deleteServerExtraInfoByUniqueId(uniqueId: String)

}
