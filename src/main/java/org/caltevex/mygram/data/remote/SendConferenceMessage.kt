/*
 * Posts a chat message to a conference's chat/send endpoint as JSON through signedApiService, on
 * the IO dispatcher. It carries the message type, the content and an optional reply target. The
 * message object parsed from the response is returned.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiService.sendConferenceMessage(
    pushServerUrl: String,
    conferenceUuid: String,
    messageType: String,
    content: String,
    replyToId: String?
): Result<ApiService.ConferenceMessage> = withContext(Dispatchers.IO) {
    try {
        val url = "$pushServerUrl/api/v1/conferences/$conferenceUuid/chat/send"
        val request = ApiService.SendConferenceMessageRequest(
            messageType,
            content,
            replyToId
        )
        val jsonRequest = gson.toJson(request)

        val result = signedApiService.performSignedRequest(
            url,
            "POST",
            jsonRequest,
            okHttpClient
        )

        result.fold(
            onSuccess = { responseBody ->
                val response = gson.fromJson(responseBody, ApiService.SendConferenceMessageResponse::class.java)
                Result.success(response.message)
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to send conference message", e)
        Result.failure(e)
    }
}
