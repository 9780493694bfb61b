/*
 * Fetches one page of a conference's chat history with a signed GET request and decodes the JSON
 * into message objects, turning every error into a failed Result.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

/**
 * Получение истории чата конференции.
 */
suspend fun ApiService.getConferenceChatHistory(
    pushServerUrl: String,
    conferenceUuid: String,
    limit: Int = 50,
    before: Long? = null
): Result<List<ApiService.ConferenceMessage>> {
    return try {
        val url = buildString {
            append("$pushServerUrl/api/v1/conferences/$conferenceUuid/chat/history?limit=$limit")
            // With before = null only the limit is sent, e.g. ?limit=50; otherwise the cursor is
            // appended, as in ?limit=50&before=1200.
            before?.let { append("&before=$it") }
        }

        val result = signedApiService.performSignedRequest(
            url = url,
            method = "GET",
            client = okHttpClient
        )

        result.exceptionOrNull()?.let { return Result.failure(it) }

        val responseBody = result.getOrThrow()
        val response = gson.fromJson(responseBody, ApiService.ConferenceChatHistoryResponse::class.java)

        // A response with no messages field gives an empty list.
        Result.success(response.messages ?: emptyList())

    } catch (e: Exception) {
        Log.e("ApiService", "Failed to get conference chat history", e)
        Result.failure(e)
    }
}
