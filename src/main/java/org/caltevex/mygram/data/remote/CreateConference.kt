/*
 * Creates a conference with a signed POST and parses the reply as a CreateConferenceResponse. The
 * result succeeds only when that reply carries a conferenceUuid; otherwise a NoData error is
 * returned. Request failures pass through, and thrown exceptions are logged and wrapped.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

suspend fun ApiService.createConference(
    recipients: List<String>,
    recipientNames: List<String>,
    callerName: String,
    title: String,
    expiresAt: String,
    schedule: ApiService.ScheduleRequest,
    pushServerUrl: String
): Result<ApiService.CreateConferenceResponse> {
    return try {
        val request = ApiService.CreateConferenceRequest(recipients, recipientNames, callerName, title, expiresAt, schedule)
        val body = gson.toJson(request)
        val url = "$pushServerUrl/api/v1/conferences/create"
        signedApiService.performSignedRequest(url, "POST", body, okHttpClient).fold(
            onSuccess = {
                val cResp = gson.fromJson(it, ApiService.CreateConferenceResponse::class.java)
                if (cResp.conferenceUuid != null) Result.success(cResp)
                else Result.failure(SignedAPIError.NoData("Сервер не вернул UUID группы"))
            },
            onFailure = { Result.failure(it) }
        )
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to create conference", e)
        Result.failure(e)
    }
}
