package org.caltevex.mygram.service

import android.util.Log
import java.util.Locale

/**
 * Rewrites the content of a call system message with the call duration.
 *
 * @param duration        Call duration in seconds
 * @param callDirection   "incoming" | "outgoing" | any other value
 * @param contactName     Human-readable contact name
 * @param contactPublicKey Public key of the other party (needed to generate chatId)
 * @param serverMessageId ID of the call message to update
 */
internal suspend fun ChatService.updateCallSystemMessage(
    duration: Long,
    callDirection: String,
    contactName: String,
    contactPublicKey: String,
    serverMessageId: String
) {
    // Any failure is logged and swallowed, so callers never see an exception from this update.
    try {
        // Example: 3725 s gives 01:02:05. Hours are not wrapped at 24, so a 100-hour call prints
        // 100.
        val hours = duration / 3600
        val minutes = (duration % 3600) / 60
        val seconds = duration % 60
        // Locale.US keeps the digits ASCII whatever the device locale is.
        val durationText = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)

        val newContent = when (callDirection) {
            "incoming" -> "📞 Входящий звонок от $contactName ($durationText)"
            "outgoing" -> "📞 Исходящий звонок $contactName ($durationText)"
            else       -> "📞 Звонок $contactName ($durationText)"
        }

        val keyPair = keychainManager.loadKeyPair()
        val myPublicKey = keyPair?.public?.let { cryptoManager.exportPublicKey(it) } ?: ""
        val chatId = generateChatId(myPublicKey, contactPublicKey)

        messageRepository.updateCallMessageContent(
            chatId,
            serverMessageId,
            newContent
        )

        Log.d("ChatService", "🔄 Updated call message: $newContent")
    } catch (e: Exception) {
        Log.e("ChatService", "❌ Failed to update call system message: ${e.message}", e)
    }
}
