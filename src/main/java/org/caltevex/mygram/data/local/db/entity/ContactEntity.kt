/*
 * Room row for one contact, keyed by a random UUID string, holding its server id, name, public
 * key, unread count and last-message preview.
 */
package org.caltevex.mygram.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * The lastMessageDate property is stored in the column lastMessageAt, so raw queries must use that
 * name; createdAt and updatedAt default to the time the object is built.
 */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val serverId: String,
    val name: String,
    val publicKey: String,
    val createdAt: Date = Date(),
    val updatedAt: Date = Date(),
    val unreadCount: Int = 0,
    val lastMessageText: String? = null,
    @ColumnInfo(name = "lastMessageAt") val lastMessageDate: Date? = null,
    val nameUpdatedAt: Date? = null,
    val isManual: Boolean = true,
    val isManaged: Boolean = false,
    val managedName: String? = null,
)
