/*
 * Builds a chat-history entry for a call and stores it through messageRepository. The call
 * direction sets both the text and whether the entry counts as sent by the local user. The chat id
 * comes from the local and contact public keys, and any exception is logged instead of propagated.
 */
package org.caltevex.mygram.service

import android.util.Log
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Create a system message about the call in chat
 *
 * Creates a message with type "call" in the chat history.
 */
internal suspend fun ChatService.createCallSystemMessageBody(duration: Long?, callDirection: String, contactName: String, contactPublicKey: String, serverMessageId: String?) {
        try {
            // Format duration if present
            val durationText = if (duration != null && duration > 0) {
                // Integer division splits the seconds into h:m:s, so 3725 gives 1, 2 and 5 and
                // formats as 01:02:05; a null or zero duration leaves no time text.
                val hours = duration / 3600
                val minutes = (duration % 3600) / 60
                val seconds = duration % 60
                String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
            } else null

            // Determine message text and direction
            val isFromMe = callDirection == "outgoing" || callDirection == "outgoing_missed"
            // Branches are tried in order, so a call with a duration matches before its plain
            // variant, and any unrecognised direction gets the generic text.
            val messageText = when {
                callDirection == "missed" -> "📞 Пропущенный звонок от $contactName"
                callDirection == "outgoing_missed" -> "📞 Звонил, не ответили ($contactName)"
                callDirection == "outgoing" && durationText != null ->
                    "📞 Исходящий звонок $contactName ($durationText)"
                callDirection == "outgoing" -> "📞 Исходящий звонок $contactName"
                callDirection == "incoming" && durationText != null ->
                    "📞 Входящий звонок от $contactName ($durationText)"
                callDirection == "incoming" -> "📞 Входящий звонок от $contactName"
                else -> "📞 Звонок $contactName"
            }

            // Get my public key for chatId generation
            val keyPair = keychainManager.loadKeyPair()
            // With no stored key pair, myPublicKey becomes an empty string and flows into both
            // chatId and senderPublicKey.
            val myPublicKey = keyPair?.let { cryptoManager.exportPublicKey(it.public) } ?: ""
            val chatId = generateChatId(myPublicKey, contactPublicKey)

            // Use server message ID if available, otherwise generate local one
            val messageId = serverMessageId ?: "call_${UUID.randomUUID()}"
            val senderPublicKey = if (isFromMe) myPublicKey else contactPublicKey

            // Outgoing calls also go through createIncomingMessage, with isOutgoing marking which
            // side they came from.
            messageRepository.createIncomingMessage(
                serverId = "default",
                chatId = chatId,
                serverMessageId = messageId,
                senderPublicKey = senderPublicKey,
                decryptedContent = messageText,
                messageType = "call",
                timestamp = Date(),
                isOutgoing = isFromMe
            )

            Log.d("ChatService", "✅ Created call system message: $messageText")

        } catch (e: Exception) {
            // The error is swallowed, so callers get no signal that the entry was not written.
            Log.e("ChatService", "❌ Failed to create call system message: ${e.message}", e)
        }
    }
