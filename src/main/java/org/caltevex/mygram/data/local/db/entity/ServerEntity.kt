/*
 * Room row for the "servers" table holding a server's connection details, user identity, display
 * state and managed-policy markers, with defaults so it can be built without arguments.
 */
package org.caltevex.mygram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID

/**
 * Unless passed in, each instance gets a fresh random UUID id, and createdAt and lastUsedAt are
 * both set to construction time.
 */
@Entity(tableName = "servers")
data class ServerEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val serverURL: String = "",
    val serverPublicKey: String? = null,
    val userName: String = "",
    val userPublicKey: String = "",
    val isActive: Boolean = false,
    val createdAt: Date = Date(),
    val lastUsedAt: Date = Date(),
    val position: Int = 0,
    val color: String? = null,
    val isEnabled: Boolean = true,
    val managedId: String? = null,
    val isManaged: Boolean = false,
)
