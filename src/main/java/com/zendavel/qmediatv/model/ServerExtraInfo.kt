/*
 * Room row that pairs each uniqueId with a QuMagie QPKG version string. The version column takes
 * its property name.
 */
package com.zendavel.qmediatv.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "server_extra_info")
data class ServerExtraInfo(
        @PrimaryKey
        @ColumnInfo(name = "unique_id") val uniqueId: String = "",
        val qumagieQPKGVersion: String = ""
)
