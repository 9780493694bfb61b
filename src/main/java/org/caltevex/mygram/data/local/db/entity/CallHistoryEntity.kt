/*
 * Room entity for one row of the call_history table, keyed by a random UUID string unless the
 * caller supplies an id.
 */
package org.caltevex.mygram.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

@Entity(tableName = "call_history")
data class CallHistoryEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val serverId: String,
    val contactName: String,
    val contactPublicKey: String,
    val direction: String,
    @ColumnInfo(name = "endedAt") val date: Date,
    val duration: Double = 0.0,
    val initiatorPublicKey: String? = null,
    val isGroupCall: Boolean = false,
    val conferenceTitle: String? = null
)
