/*
 * Conference details read from JSON with Gson; the annotations bind snake_case keys to camelCase
 * fields.
 */
package org.caltevex.mygram.domain.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Times stay raw strings, and serverId, the only mutable field, has no annotation, so Gson binds
 * it by its own name.
 */
data class ConferenceInfo(
    val uuid: String,
    @SerializedName("room_name") val roomName: String,
    val title: String?,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("is_owner") val isOwner: Boolean,
    @SerializedName("created_at") val createdAt: String,
    val schedule: ScheduleInfo? = null,
    var serverId: String? = null
) : Serializable
