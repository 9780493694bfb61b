/*
 * Registers a push token with the server by POSTing it as JSON through signedApiService, on the IO
 * dispatcher. The request carries the fixed platform string "android", the optional device info
 * and the optional previous token. Only success or failure is reported.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiService.registerPushToken(
    pushServerUrl: String,
    pushToken: String,
    deviceInfo: String?,
    oldPushToken: String?
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        val request = ApiService.RegisterPushTokenRequest(
            pushToken,
            "android",
            deviceInfo,
            oldPushToken
        )

        val jsonRequest = gson.toJson(request)
        val url = "$pushServerUrl/api/v1/auth/register-push"
        
        val result = signedApiService.performSignedRequest(
            url,
            "POST",
            jsonRequest,
            okHttpClient
        )

        // The response body is never read, so any successful response yields Unit.
        result.fold(
            onSuccess = {
                Result.success(Unit)
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to register push token", e)
        Result.failure(e)
    }
}
