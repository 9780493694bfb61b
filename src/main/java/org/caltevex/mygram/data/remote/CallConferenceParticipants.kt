/*
 * Asks the push server, through a signed POST, to call a conference's recipients. A missing server
 * URL, a failed request or any thrown exception yields a failed Result.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

suspend fun ApiService.callConferenceParticipants(
    pushServerUrl: String?,
    recipients: List<String>,
    uuid: String
): Result<Unit> {
    return try {
        // A null URL returns early, before any request is built or sent.
        val url = pushServerUrl ?: return Result.failure(Exception("No push server URL"))
        val request = mapOf("recipients" to recipients)
        val body = gson.toJson(request)
        val endpoint = "$url/api/v1/conferences/$uuid/call"
        signedApiService.performSignedRequest(endpoint, "POST", body, okHttpClient)
            .map { Unit }
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to call conference participants", e)
        Result.failure(e)
    }
}
