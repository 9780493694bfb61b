/*
 * Replaces a conference's participant list by sending a PUT with the participant ids and display
 * names as JSON through signedApiService, on the IO dispatcher. The result carries only success or
 * failure.
 */
package org.caltevex.mygram.data.remote

import android.util.Log
import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiService.updateConferenceParticipants(
    pushServerUrl: String,
    uuid: String,
    participants: List<String>,
    participantNames: List<String>
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        // Both lists are sent exactly as given; this function does not check that their sizes
        // match.
        val request = ApiService.UpdateParticipantsRequest(participants, participantNames)
        val jsonRequest = gson.toJson(request)
        val url = "$pushServerUrl/api/v1/conferences/$uuid/participants"
        
        val result = signedApiService.performSignedRequest(
            url,
            "PUT",
            jsonRequest,
            okHttpClient
        )

        result.fold(
            onSuccess = {
                Result.success(Unit)
            },
            onFailure = { error ->
                Result.failure(error)
            }
        )
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to update participants", e)
        Result.failure(e)
    }
}
