/*
 * Immutable record of one call for the call history, covering both one-to-one and group calls.
 */
package org.caltevex.mygram.domain.model

import java.util.Date
import java.util.UUID

/**
 * Only the contact name, key and direction are required; a missing id gets a fresh random UUID
 * string and date defaults to construction time.
 */
data class CallHistoryItem(
    val id: String = UUID.randomUUID().toString(),
    val contactName: String,
    val contactPublicKey: String,
    val direction: CallDirection,
    val date: Date = Date(),
    val duration: Long = 0,
    val initiatorPublicKey: String? = null,
    val isGroupCall: Boolean = false,
    val participants: List<GroupCallParticipant>? = null,
    val conferenceTitle: String? = null
)
