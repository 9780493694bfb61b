/*
 * Loads the participants of one conference with a signed GET request and decodes the JSON reply,
 * returning request errors and thrown exceptions alike as a failed Result.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import org.caltevex.mygram.domain.model.ConferenceParticipant

/**
 * Получение списка участников конференции.
 */
suspend fun ApiService.getConferenceParticipants(
    pushServerUrl: String,
    uuid: String
): Result<List<ConferenceParticipant>> {
    return try {
        val url = "$pushServerUrl/api/v1/conferences/$uuid/participants"

        val result = signedApiService.performSignedRequest(
            url = url,
            method = "GET",
            client = okHttpClient
        )

        result.exceptionOrNull()?.let { return Result.failure(it) }

        val responseBody = result.getOrThrow()
        val response = gson.fromJson(responseBody, ApiService.GetParticipantsResponse::class.java)

        // A response without a participants field becomes an empty list rather than an error.
        Result.success(response.participants ?: emptyList())

    } catch (e: Exception) {
        Log.e("ApiService", "Failed to get participants", e)
        Result.failure(e)
    }
}
