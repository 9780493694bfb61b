package org.caltevex.mygram.data.local.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Rows are tied to a contact by publicKey, not id, and deleting that contact also deletes its
 * server configs.
 */
@Entity(
    tableName = "contact_server_configs",
    foreignKeys = [
        ForeignKey(
            entity = ContactEntity::class,
            parentColumns = ["publicKey"],
            childColumns = ["contactPublicKey"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("contactPublicKey")]
)
/**
 * The contactPublicKey index lets lookups and cascade deletes by contact avoid scanning the whole
 * table.
 */
data class ContactServerConfigEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val contactPublicKey: String,
    val serverId: String,
    val priority: Int = 0,
    val isEnabled: Boolean = true
)
