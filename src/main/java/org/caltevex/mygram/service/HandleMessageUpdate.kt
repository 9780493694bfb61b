/*
 * Applies an edit or soft delete pushed for a stored message. Edits prefer decrypted ciphertext
 * when a stored key matches the hash and fall back to the plain text. Any other action is ignored,
 * and failures are only logged.
 */
package org.caltevex.mygram.service

import android.util.Log
import org.json.JSONObject

/**
 * Handle message update (edit or delete).
 */
internal suspend fun FcmService.handleMessageUpdate(
    action: String,       // "edit" or "delete"
    payloadJson: String,
    eventId: String,
) {
    try {
        if (action == "edit") {
            val json = JSONObject(payloadJson)
            var newText = json.optString("text", "")
            val keyHash = json.optString("key_hash", "")
            val ciphertext = json.optString("ciphertext", "")

            // اگر متن رمزنگاری شده بود، بازش کن
            if (keyHash.isNotEmpty() && ciphertext.isNotEmpty()) {
                val chatKey = chatKeyRepository.getKeyByHash(keyHash)
                // An unknown key hash skips decryption and keeps the plain text.
                if (chatKey != null) {
                    try {
                        newText = chatService.decryptText(ciphertext, chatKey.keyBase64)
                    } catch (_: Exception) {
                        // If decryption fails, keep the raw fallback text.
                    }
                }
            }

            // An empty result, such as no text and no matching key, leaves the stored message
            // unchanged.
            if (newText.isNotEmpty()) {
                messageRepository.editMessage(eventId, newText)
            }
        } else if (action == "delete") {
            messageRepository.softDelete(eventId)
        }
    } catch (e: Exception) {
        Log.w("FcmService", "⚠️ Failed to process message update in Room: ${e.message}")
    }
}
