/*
 * Room entity storing one alias per public key, which is the primary key.
 */
package org.caltevex.mygram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
@Entity(tableName = "contact_aliases")
data class ContactAliasEntity(
    @PrimaryKey val publicKey: String,
    val alias: String
)
