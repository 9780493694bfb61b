/*
 * Wraps the push server's HTTP endpoints for calls, push tokens, conferences and conference chat
 * in suspend functions that run on Dispatchers.IO and return a Result instead of throwing. Each
 * method builds a request from the nested data classes, whose @SerializedName annotations give the
 * snake_case JSON keys. It sends the request through signedApiService to a path added to the
 * caller's push server URL and turns the reply's success, data, error and cause fields into
 * Result.success or Result.failure. An exception thrown inside a method's try block comes back as
 * a failure. The methods share no state and need no call order; only callConferenceParticipants
 * reads userRepository, for its fallback server URL.
 */
package org.caltevex.mygram.data.remote

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.ConferenceInfo
import org.caltevex.mygram.domain.model.ConferenceParticipant

/**
 * One instance serves the whole app; it keeps no state of its own between calls, so any method may
 * be called from any coroutine.
 */
@Singleton
class ApiService @Inject constructor(
    internal val signedApiService: SignedApiService,
    internal val okHttpClient: OkHttpClient,
    internal val gson: Gson,
    private val userRepository: UserRepository
) {
    companion object {
        private const val TAG = "ApiService"
    }

    /**
     * On success returns the initiator's websocket URL first and the token second. A failure can
     * come from the transport or envelope, from a body whose status is not "success", or from a
     * successful body that lacks the URL or the token.
     */
    suspend fun initiateCall(
        recipients: List<String>,
        recipientNames: List<String>,
        roomName: String,
        callerName: String,
        pushServerUrl: String,
        callUUID: String? = null,
        conferenceUUID: String? = null
    ): Result<Pair<String, String>> = withContext(Dispatchers.IO) {
        try {
            val request = InitiateCallRequest(
                recipients = recipients,
                recipientNames = recipientNames,
                room = roomName,
                callerName = callerName,
                conferenceUUID = conferenceUUID
            )

            val response = signedApiService.executePost<InitiateCallResponse>(
                url = "$pushServerUrl/api/call/initiate",
                body = request
            )

            // Success needs two checks: the envelope reports success and carries a body, and that
            // body's own status equals "success".
            if (response.success && response.data != null) {
                val data = response.data
                if (data.status == "success") {
                    val wsUrl = data.initiatorWsUrl
                    val token = data.initiatorToken
                    // An empty string counts as missing here, just as null does. For example, a
                    // reply with status "success", a URL and a token of "" takes the else branch
                    // and fails with the fixed message below.
                    if (!wsUrl.isNullOrEmpty() && !token.isNullOrEmpty()) {
                        Result.success(Pair(wsUrl, token))
                    } else {
                        Result.failure(Exception("Phone is online but failed to reserve a LiveKit slot. Please wait and try again."))
                    }
                } else {
                    // The server's message is preferred, so callers can show the server's own
                    // reason; the generic text is used only when the body has no message.
                    Result.failure(Exception(data.message ?: "Failed to initiate call"))
                }
            } else {
                // This branch covers a failed envelope and a missing body. The request's own error
                // is reported (its type tells the server fallback whether to try the next server),
                // or a generic message if there is none.
                Result.failure(response.cause ?: Exception(response.error ?: "Failed to initiate call"))
            }
        } catch (e: Exception) {
            // Catches every Exception, including a CancellationException thrown inside the block,
            // and returns it as a failure so the caller can handle it.
            Result.failure(e)
        }
    }

    /**
     * The reply is read as a loose map and its contents are ignored. Only the envelope's success
     * flag decides the result, so any successful HTTP reply counts as a cancellation.
     */
    suspend fun cancelCall(
        initiatorPublicKey: String,
        room: String,
        callerName: String,
        pushServerUrl: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val request = CancelCallRequest(
                initiatorPublicKey = initiatorPublicKey,
                room = room,
                callerName = callerName
            )

            // Unlike initiateCall, a failure here carries only the error text and not
            // response.cause.
            val response = signedApiService.executePost<Map<String, Any>>(
                url = "$pushServerUrl/api/call/cancel",
                body = request
            )

            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.error ?: "Failed to cancel call"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun registerPushToken(
        pushToken: String,
        deviceInfo: String,
        oldPushToken: String,
        pushServerUrl: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The platform is always sent as "android". An empty oldPushToken becomes null, so an
            // empty string means there is no previous token to send.
            val request = RegisterPushTokenRequest(
                pushToken = pushToken,
                platform = "android",
                deviceInfo = deviceInfo,
                oldPushToken = oldPushToken.takeIf { it.isNotEmpty() }
            )

            val response = signedApiService.executePost<Map<String, Any>>(
                url = "$pushServerUrl/api/push-token",
                body = request
            )

            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.error ?: "Failed to register push token"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A successful body with no push_tokens field gives an empty list rather than a failure. A
     * body whose status is not "success" fails with response.error or the generic text, because
     * this body type has no message field.
     */
    suspend fun getPushTokens(pushServerUrl: String): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val response = signedApiService.executeGet<PushTokensResponse>(
                url = "$pushServerUrl/api/push-tokens"
            )

            if (response.success && response.data != null && response.data.status == "success") {
                Result.success(response.data.pushTokens ?: emptyList())
            } else {
                Result.failure(Exception(response.error ?: "Failed to get push tokens"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * timeoutSeconds is passed on to signedApiService as given. The result is the server's
     * conference list, or an empty list when the field is absent.
     */
    suspend fun getConferences(
        pushServerUrl: String,
        serverPublicKey: String? = null,
        timeoutSeconds: Long? = null
    ): Result<List<ConferenceInfo>> = withContext(Dispatchers.IO) {
        try {
            val response = signedApiService.executeGet<GetConferencesResponse>(
                url = "$pushServerUrl/api/conferences",
                timeoutSeconds = timeoutSeconds
            )

            if (response.success && response.data != null && response.data.status == "success") {
                Result.success(response.data.conferences ?: emptyList())
            } else {
                Result.failure(Exception(response.error ?: "Failed to get conferences"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The uuid is placed in the path as given, with no encoding. Success depends only on the
     * envelope flag.
     */
    suspend fun deleteConference(uuid: String, pushServerUrl: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val response = signedApiService.executeDelete<Map<String, Any>>(
                url = "$pushServerUrl/api/conferences/$uuid"
            )

            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.error ?: "Failed to delete conference"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The reply's is_owner flag is parsed but dropped; only the participant list is returned, and
     * it is empty when the field is absent.
     */
    suspend fun getConferenceParticipants(uuid: String, pushServerUrl: String): Result<List<ConferenceParticipant>> =
        withContext(Dispatchers.IO) {
            try {
                val response = signedApiService.executeGet<GetParticipantsResponse>(
                    url = "$pushServerUrl/api/conferences/$uuid/participants"
                )

                if (response.success && response.data != null && response.data.status == "success") {
                    Result.success(response.data.participants ?: emptyList())
                } else {
                    Result.failure(Exception(response.error ?: "Failed to get participants"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Unlike the other methods, the server URL here is optional.
     */
    suspend fun callConferenceParticipants(uuid: String, recipients: List<String>, pushServerUrl: String? = null): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // Without a URL the call goes to the configured server.
                val serverUrl = pushServerUrl ?: userRepository.serverConfig.value?.pushServerUrl
                    ?: return@withContext Result.failure(Exception("No server config"))
                // The body is a plain map, so it is sent as a JSON object with a single
                // "recipients" array.
                val response = signedApiService.executePost<Map<String, Any>>(
                    url = "$serverUrl/api/conferences/$uuid/call",
                    body = mapOf("recipients" to recipients)
                )

                if (response.success) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(response.error ?: "Failed to call participants"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * participants and participantNames go out as two separate arrays; the code does not check
     * that their lengths match.
     */
    suspend fun updateConferenceParticipants(uuid: String, participants: List<String>, participantNames: List<String>, pushServerUrl: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val request = UpdateParticipantsRequest(
                    participants = participants,
                    participantNames = participantNames
                )

                val response = signedApiService.executePut<Map<String, Any>>(
                    url = "$pushServerUrl/api/conferences/$uuid/participants",
                    body = request
                )

                if (response.success) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(response.error ?: "Failed to update participants"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * The whole response body is returned without checking its status. Callers must inspect status
     * and the nullable uuid, room and token fields themselves. A null request sends no schedule.
     */
    suspend fun createConference(
        recipients: List<String>,
        recipientNames: List<String>,
        callerName: String,
        title: String?,
        expiresAt: String,
        request: ScheduleRequest?,
        pushServerUrl: String
    ): Result<CreateConferenceResponse> = withContext(Dispatchers.IO) {
        // The schedule travels as a nested object here, while updateConference sends the same data
        // as flat schedule_* fields.
        try {
            val createRequest = CreateConferenceRequest(
                recipients = recipients,
                recipientNames = recipientNames,
                callerName = callerName,
                title = title,
                expiresAt = expiresAt,
                schedule = request
            )

            val response = signedApiService.executePost<CreateConferenceResponse>(
                url = "$pushServerUrl/api/conferences",
                body = createRequest
            )

            // Success needs only an envelope flag and a body; a body whose status is not "success"
            // still comes back as success.
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.error ?: "Failed to create conference"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The schedule fields are sent flat in the PUT body, and each of them may be null on its own.
     */
    suspend fun updateConference(uuid: String, title: String?, expiresAt: String, scheduleType: String?, scheduleTime: String?, scheduleDayOfWeek: Int?, pushServerUrl: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val request = UpdateConferenceRequest(
                title = title,
                expiresAt = expiresAt,
                scheduleType = scheduleType,
                scheduleTime = scheduleTime,
                scheduleDayOfWeek = scheduleDayOfWeek
            )

            val response = signedApiService.executePut<Map<String, Any>>(
                url = "$pushServerUrl/api/conferences/$uuid",
                body = request
            )

            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.error ?: "Failed to update conference"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deactivateConference(uuid: String, pushServerUrl: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // The POST carries an empty map, which is sent as an empty JSON object, because
                // the endpoint takes its input from the path alone.
                val response = signedApiService.executePost<Map<String, Any>>(
                    url = "$pushServerUrl/api/conferences/$uuid/deactivate",
                    body = mapOf<String, Any>()
                )

                if (response.success) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(response.error ?: "Failed to deactivate conference"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Pages backwards through the chat. limit is always sent, before only when it is given, and
     * the request uses a fixed 15-second timeout.
     */
    suspend fun getConferenceChatHistory(conferenceUuid: String, before: Long? = null, limit: Int = 50, pushServerUrl: String): Result<List<ConferenceMessage>> =
        withContext(Dispatchers.IO) {
            try {
                // For example, with limit 50 and before 1700 the final path ends in
                // "/messages?limit=50&before=1700"; with before null it ends at "limit=50".
                var url = "$pushServerUrl/api/conferences/$conferenceUuid/messages?limit=$limit"
                if (before != null) {
                    url += "&before=$before"
                }

                val response = signedApiService.executeGet<ConferenceChatHistoryResponse>(
                    url = url,
                    timeoutSeconds = 15
                )

                // There is no status check here; any successful envelope with a body counts. The
                // elvis fallback covers a body without a messages field, which Gson can leave null
                // despite the declared type.
                if (response.success && response.data != null) {
                    Result.success(response.data.messages ?: emptyList())
                } else {
                    Result.failure(Exception(response.error ?: "Failed to get chat history"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Returns the message object the server sends back, so the caller gets the server's id and
     * timestamps instead of building them locally.
     */
    suspend fun sendConferenceMessage(conferenceUuid: String, content: String, messageType: String = "text", replyToId: String? = null, pushServerUrl: String): Result<ConferenceMessage> =
        withContext(Dispatchers.IO) {
            try {
                val request = SendConferenceMessageRequest(
                    messageType = messageType,
                    content = content,
                    replyToId = replyToId
                )

                val response = signedApiService.executePost<SendConferenceMessageResponse>(
                    url = "$pushServerUrl/api/conferences/$conferenceUuid/messages",
                    body = request
                )

                if (response.success && response.data != null) {
                    Result.success(response.data.message)
                } else {
                    Result.failure(Exception(response.error ?: "Failed to send message"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Both ids are placed in the path as given; success depends only on the envelope flag.
     */
    suspend fun deleteConferenceMessage(conferenceUuid: String, messageId: String, pushServerUrl: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val response = signedApiService.executeDelete<Map<String, Any>>(
                    url = "$pushServerUrl/api/conferences/$conferenceUuid/messages/$messageId"
                )

                if (response.success) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(response.error ?: "Failed to delete message"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Only the new content is sent; the message is identified by the ids in the path.
     */
    suspend fun editConferenceMessage(conferenceUuid: String, messageId: String, content: String, pushServerUrl: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val request = EditConferenceMessageRequest(content = content)

                val response = signedApiService.executePut<Map<String, Any>>(
                    url = "$pushServerUrl/api/conferences/$conferenceUuid/messages/$messageId",
                    body = request
                )

                if (response.success) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception(response.error ?: "Failed to edit message"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    // Request/Response data classes
    data class InitiateCallRequest(
        val recipients: List<String>,
        @SerializedName("recipient_names")
        val recipientNames: List<String>,
        val room: String,
        @SerializedName("caller_name")
        val callerName: String,
        @SerializedName("conference_uuid")
        val conferenceUUID: String? = null
    )

    /**
     * Every field is nullable so that partial replies still parse; initiateCall decides which
     * absent fields count as failure.
     */
    data class InitiateCallResponse(
        val status: String?,
        val message: String?,
        @SerializedName("initiator_ws_url")
        val initiatorWsUrl: String?,
        @SerializedName("initiator_token")
        val initiatorToken: String?,
        val room: String?
    )

    /**
     * The caller's key goes in the body together with the room, because cancelCall's path names no
     * call.
     */
    data class CancelCallRequest(
        @SerializedName("initiator_public_key")
        val initiatorPublicKey: String,
        val room: String,
        @SerializedName("caller_name")
        val callerName: String
    )

    /**
     * deviceInfo is nullable in the JSON model, although registerPushToken always passes a string.
     */
    data class RegisterPushTokenRequest(
        @SerializedName("push_token")
        val pushToken: String,
        val platform: String,
        @SerializedName("device_info")
        val deviceInfo: String?,
        @SerializedName("old_push_token")
        val oldPushToken: String?
    )

    /**
     * The status field is checked by getPushTokens before the list is used.
     */
    data class PushTokensResponse(
        val status: String?,
        @SerializedName("push_tokens")
        val pushTokens: List<String>?
    )

    /**
     * ConferenceInfo items are parsed directly from the server's list entries.
     */
    data class GetConferencesResponse(
        val status: String?,
        val conferences: List<ConferenceInfo>?
    )

    /**
     * isOwner is a non-null Boolean, so a reply without is_owner parses as false.
     */
    data class GetParticipantsResponse(
        val status: String?,
        val participants: List<ConferenceParticipant>?,
        @SerializedName("is_owner")
        val isOwner: Boolean
    )

    /**
     * The two lists are matched by position on the wire; nothing here pairs them up.
     */
    data class UpdateParticipantsRequest(
        val participants: List<String>,
        @SerializedName("participant_names")
        val participantNames: List<String>
    )

    /**
     * Carries the same recipient and name lists as InitiateCallRequest, plus conference metadata
     * and an optional schedule.
     */
    data class CreateConferenceRequest(
        val recipients: List<String>,
        @SerializedName("recipient_names")
        val recipientNames: List<String>,
        @SerializedName("caller_name")
        val callerName: String,
        val title: String?,
        @SerializedName("expires_at")
        val expiresAt: String,
        val schedule: ScheduleRequest? = null
    )

    /**
     * dayOfWeek defaults to 0 when the caller does not set it, so it is always present in the
     * JSON.
     */
    data class ScheduleRequest(
        val type: String,
        val time: String,
        @SerializedName("day_of_week")
        val dayOfWeek: Int = 0
    )

    /**
     * Returned unchanged by createConference; every field is nullable, so callers must check for
     * absent values.
     */
    data class CreateConferenceResponse(
        val status: String?,
        @SerializedName("conference_uuid")
        val conferenceUuid: String?,
        @SerializedName("room_name")
        val roomName: String?,
        @SerializedName("initiator_ws_url")
        val initiatorWsUrl: String?,
        @SerializedName("initiator_token")
        val initiatorToken: String?
    )

    /**
     * The only field is read by getConferenceChatHistory, which falls back to an empty list if
     * Gson leaves it null.
     */
    internal data class ConferenceChatHistoryResponse(
        val messages: List<ConferenceMessage>
    )

    /**
     * Wraps the single message the server returns after a send.
     */
    internal data class SendConferenceMessageResponse(
        val message: ConferenceMessage
    )

    /**
     * Serialized as a JSON object with one "content" key.
     */
    internal data class EditConferenceMessageRequest(
        val content: String
    )

    /**
     * One chat entry as the server stores it. The nullable fields default to null when absent:
     * fileId for attachments, replyToId for replies, and editedAt, deletedAt and deletedBy for
     * later changes.
     */
    data class ConferenceMessage(
        val id: String,
        @SerializedName("conference_uuid")
        val conferenceUuid: String,
        @SerializedName("sender_public_key")
        val senderPublicKey: String,
        @SerializedName("sender_name")
        val senderName: String,
        @SerializedName("message_type")
        val messageType: String,
        val content: String,
        @SerializedName("file_id")
        val fileId: String? = null,
        @SerializedName("created_at")
        val createdAt: Long,
        @SerializedName("reply_to_id")
        val replyToId: String? = null,
        @SerializedName("edited_at")
        val editedAt: Long? = null,
        @SerializedName("deleted_at")
        val deletedAt: Long? = null,
        @SerializedName("deleted_by")
        val deletedBy: String? = null
    )

    /**
     * messageType is supplied by sendConferenceMessage, which defaults it to "text".
     */
    data class SendConferenceMessageRequest(
        @SerializedName("message_type")
        val messageType: String,
        val content: String,
        @SerializedName("reply_to_id")
        val replyToId: String? = null
    )

    /**
     * expiresAt is required on every update, while the title and each schedule field may be null.
     */
    data class UpdateConferenceRequest(
        val title: String?,
        @SerializedName("expires_at")
        val expiresAt: String,
        @SerializedName("schedule_type")
        val scheduleType: String? = null,
        @SerializedName("schedule_time")
        val scheduleTime: String? = null,
        @SerializedName("schedule_day_of_week")
        val scheduleDayOfWeek: Int? = null
    )
}
