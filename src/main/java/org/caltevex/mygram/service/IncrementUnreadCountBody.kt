package org.caltevex.mygram.service

/**
 * Refreshes the launcher badge.
 */
internal suspend fun ChatService.incrementUnreadCountBody() {
        // No count is changed here; the badge is only refreshed.
        badgeManager.updateBadge()
    }
