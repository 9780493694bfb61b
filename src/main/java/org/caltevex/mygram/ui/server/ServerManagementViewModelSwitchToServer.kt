package org.caltevex.mygram.ui.server

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Sync push tokens with the given server's backend.
 *
 * Delegates to the token sync in PushTokenManager.
 */
internal suspend fun ServerManagementViewModel.syncTokensForServer(server: ServerEntity): Boolean {
    // Only the server URL is passed, so tokens sync against whatever backend that URL names.
    return pushTokenManager.syncTokensWithBackend(server.serverURL)
}
