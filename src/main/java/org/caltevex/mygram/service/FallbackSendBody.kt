package org.caltevex.mygram.service

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Sends the message body to a specific server.
 * Returns the response string on success, throws on failure.
 */
internal suspend fun ChatService.fallbackSendBody(server: ServerEntity, bodyString: String): String {
        val url = server.serverURL + "/api/v1/chat/send"

        // This uses the fallback executor's client and this server's own public key.
        val result = signedApiService.performSignedRequest(
            url = url,
            method = "POST",
            body = bodyString,
            client = serverFallbackExecutor.client,
            serverPublicKeyOverride = server.serverPublicKey
        )
        // Failure is rethrown as an exception instead of being returned as a Result.
        return result.getOrThrow()
    }
