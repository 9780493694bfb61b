/*
 * Posts a signed read receipt for one message and reports success or failure as a Result. The
 * message's source server URL wins over the configured one, and errors are logged as warnings and
 * returned as failures, not thrown.
 */
package org.caltevex.mygram.service

import android.util.Log

/**
 * Report that a message was read
 */
internal suspend fun ChatService.reportReadBody(sourceServerUrl: String?, messageId: String): Result<Unit> {
        return try {
            // The Elvis chain returns a failure early when neither URL is set, so no request is
            // sent.
            val serverUrl = sourceServerUrl ?: this.serverUrl ?: return Result.failure(Exception("Server not configured"))

            val url = "$serverUrl/api/v1/chat/message/$messageId/read"
            Log.d("ChatService", "👁️ Reporting read: ${messageId.take(16)}... to $serverUrl")

            val result = signedApiService.performSignedRequest(
                url = url,
                method = "POST",
                body = null,
                client = httpClient
            )

            // Success keeps no response data, and a failure passes the original error through
            // unchanged.
            result.fold(
                onSuccess = {
                    Log.d("ChatService", "✅ Read report sent for ${messageId.take(16)}...")
                    Result.success(Unit)
                },
                onFailure = { error ->
                    Log.w("ChatService", "⚠️ Failed to report read: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.w("ChatService", "⚠️ Exception reporting read: ${e.message}")
            Result.failure(e)
        }
    }
