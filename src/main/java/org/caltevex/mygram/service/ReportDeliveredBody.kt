/*
 * Posts a signed delivery receipt for one message and returns the outcome as a Result. The
 * message's source server is preferred over the service's configured URL. Request failures and
 * thrown exceptions both end as Result.failure and are logged as warnings.
 */
package org.caltevex.mygram.service

import android.util.Log

/**
 * Report that a message was delivered to inbox
 */
internal suspend fun ChatService.reportDeliveredBody(sourceServerUrl: String?, messageId: String): Result<Unit> {
        return try {
            // If both sourceServerUrl and this.serverUrl are null, the function returns a failure
            // before making any request.
            val serverUrl = sourceServerUrl ?: this.serverUrl ?: return Result.failure(Exception("Server not configured"))

            val url = "$serverUrl/api/v1/chat/message/$messageId/delivered"
            // Only the first 16 characters of the id are logged.
            Log.d("ChatService", "📬 Reporting delivered: ${messageId.take(16)}... to $serverUrl")

            val result = signedApiService.performSignedRequest(
                url = url,
                method = "POST",
                body = null,
                client = httpClient
            )

            // fold turns the request Result into Result<Unit> and drops the response body.
            result.fold(
                onSuccess = {
                    Log.d("ChatService", "✅ Delivery report sent for ${messageId.take(16)}...")
                    Result.success(Unit)
                },
                onFailure = { error ->
                    Log.w("ChatService", "⚠️ Failed to report delivered: ${error.message}")
                    Result.failure(error)
                }
            )
        } catch (e: Exception) {
            Log.w("ChatService", "⚠️ Exception reporting delivered: ${e.message}")
            Result.failure(e)
        }
    }
