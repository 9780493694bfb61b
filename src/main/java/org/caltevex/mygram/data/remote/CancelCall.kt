/*
 * Sends a signed POST asking the push server to cancel a call, reducing the reply to Result<Unit>
 * and logging any thrown exception as a failure.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

suspend fun ApiService.cancelCall(
    initiatorPublicKey: String,
    room: String,
    callerName: String,
    pushServerUrl: String
): Result<Unit> {
    return try {
        val request = ApiService.CancelCallRequest(initiatorPublicKey, room, callerName)
        val body = gson.toJson(request)
        val url = "$pushServerUrl/api/v1/calls/cancel"
        // The response body is discarded.
        signedApiService.performSignedRequest(url, "POST", body, okHttpClient).map { Unit }
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to cancel call", e)
        Result.failure(e)
    }
}
