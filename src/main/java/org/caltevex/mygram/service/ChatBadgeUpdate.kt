/*
 * Refreshes the app icon badge through the service's badge manager.
 */
package org.caltevex.mygram.service

internal class ChatBadgeUpdate(
    private val service: FcmService
) {
    suspend fun run() {
        service.badgeManager.updateBadge()
    }
}
