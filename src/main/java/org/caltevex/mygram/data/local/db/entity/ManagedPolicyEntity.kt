package org.caltevex.mygram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Last applied managed-policy state, kept as a single row; revision and
 * content hash are used for change detection.
 */
@Entity(tableName = "managed_policy")
data class ManagedPolicyEntity(
    @PrimaryKey val id: Int = 1,
    val revision: Long,
    val contentHash: String,
    val managed: Boolean,
    val appliedAt: Long,
    val contactsApplied: Boolean,
    val iceTransportPolicy: String? = null
)
