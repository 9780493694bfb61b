/*
 * Replaces a conference's title, expiry and schedule by sending a PUT to the conference's own path
 * through signedApiService, on the IO dispatcher. Any failure from the request or from
 * serialization comes back as a failed Result.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a full PUT; scheduleDayOfWeek may be null, and a null value may be left out
 * of the JSON by Gson's default settings.
 */
suspend fun ApiService.updateConference(
    pushServerUrl: String,
    uuid: String,
    title: String,
    scheduleType: String,
    scheduleTime: String,
    scheduleDayOfWeek: Int?,
    expiresAt: String
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        // Arguments are positional: title and expiresAt come first, then the three schedule
        // fields, which differs from the parameter order.
        val request = ApiService.UpdateConferenceRequest(
            title,
            expiresAt,
            scheduleType,
            scheduleTime,
            scheduleDayOfWeek
        )

        val jsonRequest = gson.toJson(request)
        val url = "$pushServerUrl/api/v1/conferences/$uuid"
        
        val result = signedApiService.performSignedRequest(
            url,
            "PUT",
            jsonRequest,
            okHttpClient
        )

        // Any successful response counts; its body is not read.
        result.fold(
            onSuccess = {
                Result.success(Unit)
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to update conference", e)
        Result.failure(e)
    }
}
