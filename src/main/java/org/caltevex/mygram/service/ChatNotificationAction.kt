/*
 * Keeps one chat notification's sender, text and encryption flag, and hands them unchanged to the
 * service when run.
 */
package org.caltevex.mygram.service

internal class ChatNotificationAction(
    private val service: FcmService,
    private val senderName: String,
    private val senderPublicKey: String,
    private val notifText: String,
    private val isEncrypted: Boolean
) {
    suspend fun run() {
        service.showChatNotification(senderName, senderPublicKey, notifText, isEncrypted)
    }
}
