package org.caltevex.mygram.ui.server

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Sync push tokens with the given server's backend.
 *
 * Delegates to the token sync in PushTokenManager.
 */
internal suspend fun ServerManagementViewModel.syncTokensForServer(server: ServerEntity): Boolean {
    // The server has just become active: its key is stored first (as UserRepository does for the
    // active server, later and on its own), so the signed requests are pinned to this server.
    server.serverPublicKey?.let { pushTokenManager.keychainManager.saveServerPublicKey(it) }
    return pushTokenManager.syncTokensWithBackend(server.serverURL)
}
