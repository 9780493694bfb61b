/*
 * Deletes a conference by sending a signed DELETE to its UUID path, with exceptions logged and
 * returned as a failed Result.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

suspend fun ApiService.deleteConference(
    pushServerUrl: String,
    uuid: String
): Result<Unit> {
    return try {
        val url = "$pushServerUrl/api/v1/conferences/$uuid"
        signedApiService.performSignedRequest(url, "DELETE", null, okHttpClient).map { Unit }
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to delete conference", e)
        Result.failure(e)
    }
}
