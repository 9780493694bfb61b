/*
 * Lists conferences with a signed GET request, optionally on a derived client with its own
 * timeouts and with a server public key handed to the signed request as an override; any failure
 * comes back as a failed Result.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import java.util.concurrent.TimeUnit
import org.caltevex.mygram.domain.model.ConferenceInfo

suspend fun ApiService.getConferences(
    pushServerUrl: String,
    timeoutSeconds: Long? = null,
    serverPublicKey: String? = null
): Result<List<ConferenceInfo>> {
    return try {
        val url = "$pushServerUrl/api/v1/conferences"

        // newBuilder keeps the base client's other settings, and one value sets the connect, read
        // and whole-call limits, so timeoutSeconds = 5 caps the entire call at 5 seconds.
        val client = if (timeoutSeconds != null) {
            okHttpClient.newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build()
        } else {
            okHttpClient
        }

        val result = signedApiService.performSignedRequest(
            url = url,
            method = "GET",
            client = client,
            serverPublicKeyOverride = serverPublicKey
        )

        result.exceptionOrNull()?.let { return Result.failure(it) }

        val responseBody = result.getOrThrow()
        val response = gson.fromJson(responseBody, ApiService.GetConferencesResponse::class.java)

        Result.success(response.conferences ?: emptyList())

    } catch (e: Exception) {
        Log.e("ApiService", "Failed to get conferences", e)
        Result.failure(e)
    }
}
