/*
 * Carries delivery and read times for one message, both required.
 */
package org.caltevex.mygram.service

data class ChatMessageUpdate(
    val messageId: String,
    val deliveredAt: Long,
    val readAt: Long
)
