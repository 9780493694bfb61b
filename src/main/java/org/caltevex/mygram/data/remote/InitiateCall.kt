/*
 * Starts a call by POSTing the recipients, their names, the room, the caller name and the
 * conference UUID as JSON to the calls/initiate endpoint through signedApiService, on the IO
 * dispatcher. A successful body is parsed and reduced to a pair of WebSocket URL and token.
 * Server-reported errors, missing fields and HTTP 403 all become failures.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiService.initiateCall(
    roomName: String,
    recipients: List<String>,
    recipientNames: List<String>,
    callerName: String,
    conferenceUUID: String,
    pushServerUrl: String
): Result<Pair<String, String>> = withContext(Dispatchers.IO) {
    try {
        // Arguments are positional, so recipients and recipientNames come before roomName here,
        // unlike the parameter order above.
        val request = ApiService.InitiateCallRequest(
            recipients,
            recipientNames,
            roomName,
            callerName,
            conferenceUUID
        )

        val jsonRequest = gson.toJson(request)
        val url = "$pushServerUrl/api/v1/calls/initiate"
        
        val result = signedApiService.performSignedRequest(
            url,
            "POST",
            jsonRequest,
            okHttpClient
        )

        result.fold(
            onSuccess = { responseBody ->
                val response = gson.fromJson(responseBody, ApiService.InitiateCallResponse::class.java)
                if (response.status?.lowercase() == "error") {
                    Result.failure(SignedAPIError.InvalidResponse(response.message ?: "Ошибка сервера"))
                } else {
                    val wsUrl = response.initiatorWsUrl
                    val token = response.initiatorToken

                    // Both fields are required; if either is null the call fails with NoData.
                    if (wsUrl != null && token != null) {
                        Result.success(Pair(wsUrl, token))
                    } else {
                        Result.failure(SignedAPIError.NoData("Сервер не вернул WebSocket URL или токен авторизации"))
                    }
                }
            },
            onFailure = { error ->
                // Check if error is HTTP 403
                if (error is SignedAPIError.HttpError && error.code == 403) {
                    // A 403 becomes a plain Exception with a fixed message, which drops the
                    // SignedAPIError type and code; other failures pass through unchanged.
                    Result.failure(Exception("Вы не являетесь участником этой группы"))
                } else {
                    Result.failure(error)
                }
            }
        )
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to initiate call", e)
        Result.failure(e)
    }
}
