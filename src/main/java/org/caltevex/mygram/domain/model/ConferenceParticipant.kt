/*
 * Holds a conference member read by Gson; the JSON keys public_key and is_admin fill publicKey and
 * isAdmin, and isAdmin defaults to false.
 */
package org.caltevex.mygram.domain.model

import com.google.gson.annotations.SerializedName

data class ConferenceParticipant(
    @SerializedName("public_key") val publicKey: String,
    val name: String,
    @SerializedName("is_admin") val isAdmin: Boolean = false
)
