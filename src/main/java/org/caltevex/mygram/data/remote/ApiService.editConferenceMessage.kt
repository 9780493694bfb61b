/*
 * Sends new text for one conference chat message in a signed PUT request and returns only success
 * or failure, without reading any response body.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

/**
 * Редактирование сообщения в конференции.
 */
suspend fun ApiService.editConferenceMessage(
    pushServerUrl: String,
    conferenceUuid: String,
    messageId: String,
    content: String
): Result<Unit> {
    return try {
        val url = "$pushServerUrl/api/v1/conferences/$conferenceUuid/chat/message/$messageId"
        val body = gson.toJson(ApiService.EditConferenceMessageRequest(content = content))

        val result = signedApiService.performSignedRequest(
            url = url,
            method = "PUT",
            body = body,
            client = okHttpClient
        )

        // A failed request result is passed on unchanged, and the early return skips the success
        // line below.
        result.exceptionOrNull()?.let { return Result.failure(it) }
        Result.success(Unit)

    } catch (e: Exception) {
        Log.e("ApiService", "Failed to edit conference message", e)
        Result.failure(e)
    }
}
