/*
 * Pairs a message id and timestamp with a server id, defaulting to "default".
 */
package org.caltevex.mygram.service

data class ChatMessageResponse(
    val id: String,
    val timestamp: Long,
    val serverId: String = "default"
)
