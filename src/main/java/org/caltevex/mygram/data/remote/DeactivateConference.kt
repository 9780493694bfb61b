/*
 * Marks a conference inactive with a bodiless signed POST, returning Result<Unit> and logging any
 * thrown exception as a failure.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

suspend fun ApiService.deactivateConference(
    pushServerUrl: String,
    uuid: String
): Result<Unit> {
    return try {
        val url = "$pushServerUrl/api/v1/conferences/$uuid/deactivate"
        // No body is sent; the UUID goes in the path.
        signedApiService.performSignedRequest(url, "POST", null, okHttpClient).map { Unit }
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to deactivate conference", e)
        Result.failure(e)
    }
}
