package org.caltevex.mygram.data.local.db.entity

import java.util.Date
import java.util.UUID

/**
 * Each instance gets a fresh random UUID string as id unless one is passed, so copies built
 * without an id never share it.
 */
data class CallHistoryEntity(
    val id: String = UUID.randomUUID().toString(),
    val serverId: String,
    val contactName: String,
    val contactPublicKey: String,
    val direction: String,
    val date: Date,
    val duration: Double = 0.0,
    val initiatorPublicKey: String? = null,
    val isGroupCall: Boolean = false,
    val conferenceTitle: String? = null
)
