/*
 * One chat message in a conference, mapped from JSON through Gson field annotations.
 */
package org.caltevex.mygram.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Times are Long values, and content and isSelf bind under their own names. Nullable fileId,
 * replyToId, editedAt, deletedAt and deletedBy stay null when absent. Unlike ConferenceInfo, this
 * class is not Serializable.
 */
data class ConferenceMessage(
    val id: String,
    @SerializedName("conference_uuid") val conferenceUuid: String,
    @SerializedName("sender_public_key") val senderPublicKey: String,
    @SerializedName("sender_name") val senderName: String,
    @SerializedName("message_type") val messageType: String,
    val content: String,
    @SerializedName("file_id") val fileId: String?,
    @SerializedName("created_at") val createdAt: Long,
    @SerializedName("reply_to_id") val replyToId: String?,
    @SerializedName("edited_at") val editedAt: Long?,
    @SerializedName("deleted_at") val deletedAt: Long?,
    @SerializedName("deleted_by") val deletedBy: String?,
    val isSelf: Boolean
)
