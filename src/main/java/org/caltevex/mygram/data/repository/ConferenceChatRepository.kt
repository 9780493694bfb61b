/*
 * Wraps the server's conference chat endpoints as suspend calls that switch to the IO dispatcher
 * and return Result values. Each call builds a URL from the push server address in the user's
 * server config and sends it through SignedApiService with the shared OkHttpClient. Gson then
 * parses the JSON reply into the nested response classes. Failures reported by the signed request
 * pass straight through, and exceptions thrown while building or parsing are logged and wrapped as
 * failures, so callers only inspect the Result. The id returned by uploadFile is what sendMessage
 * takes as fileId.
 */
package org.caltevex.mygram.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.domain.model.ConferenceMessage

@Singleton
class ConferenceChatRepository @Inject constructor(
    private val signedApiService: SignedApiService,
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val userRepository: UserRepository
) {
    companion object {
        private const val TAG = "ConferenceChatRepository"
    }

    /**
     * Read on every call rather than cached, so a changed server config applies to the next
     * request.
     */
    private fun baseUrl(): String = userRepository.getServerConfig().value?.pushServerUrl ?: ""

    suspend fun sendMessage(
        conferenceUuid: String,
        messageType: String,
        content: String,
        replyToId: String? = null,
        fileId: String? = null
    ): Result<ConferenceMessage> = withContext(Dispatchers.IO) {
        try {
            val url = "${baseUrl()}/api/v1/conferences/$conferenceUuid/chat/send"
            val body = gson.toJson(SendMessageRequest(messageType, content, fileId, replyToId))
            val response = signedApiService.performSignedRequest(url, "POST", body, okHttpClient)
            // A successful reply whose JSON lacks a message object becomes a failure, so a success
            // always carries a non-null ConferenceMessage.
            response.fold(
                onSuccess = { json ->
                    val resp = gson.fromJson(json, SendMessageResponse::class.java)
                    resp.message?.let { Result.success(it) }
                        ?: Result.failure(Exception("Server returned no message"))
                },
                onFailure = { Result.failure(it) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send conference message", e)
            Result.failure(e)
        }
    }

    /**
     * Paging goes backwards from the before cursor, with limit capping the page size (50 by
     * default).
     */
    suspend fun fetchHistory(
        conferenceUuid: String,
        before: Long? = null,
        limit: Int = 50
    ): Result<List<ConferenceMessage>> = withContext(Dispatchers.IO) {
        try {
            var url = "${baseUrl()}/api/v1/conferences/$conferenceUuid/chat/history?limit=$limit"
            // The cursor is appended only when given: fetchHistory("c1", before = 900, limit = 20)
            // requests ".../c1/chat/history?limit=20&before=900", and without it the URL ends at
            // "?limit=20".
            if (before != null) url += "&before=$before"
            val response = signedApiService.performSignedRequest(url, "GET", null, okHttpClient)
            response.map { json ->
                val resp = gson.fromJson(json, HistoryResponse::class.java)
                // Unlike sendMessage, a missing messages field is treated as an empty page instead
                // of a failure.
                resp.messages ?: emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch conference chat history", e)
            Result.failure(e)
        }
    }

    suspend fun editMessage(
        conferenceUuid: String,
        messageId: String,
        newContent: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val url = "${baseUrl()}/api/v1/conferences/$conferenceUuid/chat/message/$messageId"
            val body = gson.toJson(EditMessageRequest(newContent))
            val response = signedApiService.performSignedRequest(url, "PUT", body, okHttpClient)
            // The response body is discarded; success only tells the caller that the signed
            // request itself succeeded.
            response.map { }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to edit conference message", e)
            Result.failure(e)
        }
    }

    suspend fun deleteMessage(conferenceUuid: String, messageId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Same URL as editMessage; only the HTTP method tells the two operations apart.
            val url = "${baseUrl()}/api/v1/conferences/$conferenceUuid/chat/message/$messageId"
            val response = signedApiService.performSignedRequest(url, "DELETE", null, okHttpClient)
            response.map { }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete conference message", e)
            Result.failure(e)
        }
    }

    suspend fun uploadFile(
        conferenceUuid: String,
        file: File,
        mimeType: String,
        duration: Int = 0,
        waveformJson: String? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "${baseUrl()}/api/v1/conferences/$conferenceUuid/chat/file/upload"
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.name, file.asRequestBody(mimeType.toMediaType()))
                .also { builder ->
                    if (duration > 0) builder.addFormDataPart("duration", duration.toString())
                    // The waveform JSON is forwarded as a raw string part, without being parsed or
                    // checked here.
                    if (waveformJson != null) builder.addFormDataPart("waveform", waveformJson)
                }
                .build()
            // Multipart uploads go through a separate signed call that takes no method or string
            // body.
            val response = signedApiService.performSignedMultipartRequest(url, multipartBody, okHttpClient)
            response.fold(
                onSuccess = { json ->
                    val resp = gson.fromJson(json, UploadFileResponse::class.java)
                    resp.fileId?.let { Result.success(it) }
                        ?: Result.failure(Exception("Server returned no file_id"))
                },
                onFailure = { Result.failure(it) }
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to upload conference file", e)
            Result.failure(e)
        }
    }

    /**
     * Only builds the address from the current server config; nothing is requested here, so the
     * caller must fetch it itself.
     */
    fun buildFileDownloadUrl(conferenceUuid: String, fileId: String): String {
        return "${baseUrl()}/api/v1/conferences/$conferenceUuid/chat/file/$fileId"
    }

    // DTOs

    data class SendMessageRequest(
        @SerializedName("message_type") val messageType: String,
        val content: String,
        @SerializedName("file_id") val fileId: String? = null,
        @SerializedName("reply_to_id") val replyToId: String? = null
    )

    /**
     * Fields are nullable so that keys missing from the reply parse as null, which the calling
     * methods check instead of crashing.
     */
    data class SendMessageResponse(
        val status: String?,
        val message: ConferenceMessage?
    )

    data class HistoryResponse(
        val status: String?,
        val messages: List<ConferenceMessage>?
    )

    data class EditMessageRequest(
        val content: String
    )

    /**
     * The file_id key is mapped explicitly; without it Gson would look for a fileId key and
     * uploadFile would report a failure.
     */
    data class UploadFileResponse(
        val status: String?,
        @SerializedName("file_id") val fileId: String?
    )
}
