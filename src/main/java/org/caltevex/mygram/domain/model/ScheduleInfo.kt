/*
 * Holds a Serializable schedule entry read by Gson; the JSON key day_of_week fills dayOfWeek,
 * which defaults to 0.
 */
package org.caltevex.mygram.domain.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ScheduleInfo(
    val type: String,
    val time: String,
    @SerializedName("day_of_week") val dayOfWeek: Int = 0
) : Serializable
