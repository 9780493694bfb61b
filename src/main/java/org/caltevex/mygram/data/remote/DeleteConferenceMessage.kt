/*
 * Deletes one conference chat message with a signed DELETE, addressed by conference UUID and
 * message id in the path; thrown exceptions become logged failures.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

suspend fun ApiService.deleteConferenceMessage(
    pushServerUrl: String,
    conferenceUuid: String,
    messageId: String
): Result<Unit> {
    return try {
        val url = "$pushServerUrl/api/v1/conferences/$conferenceUuid/chat/message/$messageId"
        signedApiService.performSignedRequest(url, "DELETE", null, okHttpClient).map { Unit }
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to delete conference message", e)
        Result.failure(e)
    }
}
