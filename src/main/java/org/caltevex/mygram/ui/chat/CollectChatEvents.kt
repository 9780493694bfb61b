/*
 * Routes events from the event bus to the chat view model for as long as the calling coroutine
 * runs. Message and file signals are acted on only when the sender key equals the open contact's
 * key. Message updates and delivery statuses are passed on for any chat, and conference messages
 * are dropped.
 */
package org.caltevex.mygram.ui.chat

import android.util.Log
import org.caltevex.mygram.service.EventBus

internal suspend fun ContactChatActivity.collectChatEvents() {
    eventBus.events.collect { event ->
        when (event) {
            is EventBus.Event.ChatMessage -> {
                if (event.senderPublicKey == contactPublicKey) {
                    Log.d("ContactChatActivity", "📥 New message signal for current chat (Room Flow handles UI)")
                    // Only the sender key carries data here; the other arguments are empty
                    // strings, false and zero.
                    viewModel.handleIncomingMessage("", event.senderPublicKey, "", "", false, 0L)
                }
            }
            is EventBus.Event.ChatFile -> {
                if (event.senderPublicKey == contactPublicKey) {
                    Log.d("ContactChatActivity", "📎 New file signal for current chat (Room Flow handles UI)")
                    viewModel.handleIncomingFile(event.senderPublicKey)
                }
            }
            is EventBus.Event.ChatMessageUpdate -> {
                viewModel.handleMessageUpdateFromPush(event.messageId, event.action, event.data)
            }
            is EventBus.Event.DeliveryStatus -> {
                Log.d("ContactChatActivity", "📬 Delivery status: ${event.messageId.take(16)}... -> ${event.status}")
                viewModel.handleDeliveryStatusPush(event.messageId, event.status)
            }
            is EventBus.Event.ConferenceMessage -> {
            }
        }
    }
}
