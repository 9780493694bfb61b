package org.caltevex.mygram.data.local.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Rows are tied to a contact by publicKey, not id (a contact has a row per server, so publicKey is
 * not unique in contacts and cannot be a foreign key's parent); removing the contact deletes its
 * server configs too (UserRepository.removeContact).
 */
@Entity(
    tableName = "contact_server_configs",
    indices = [Index("contactPublicKey")]
)
/**
 * The contactPublicKey index lets lookups and deletes by contact avoid scanning the whole
 * table.
 */
data class ContactServerConfigEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val contactPublicKey: String,
    val serverId: String,
    val priority: Int = 0,
    val isEnabled: Boolean = true
)
