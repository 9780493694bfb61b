/*
 * Converts Date to and from epoch-millisecond Long, and List<Float> to and from a comma-separated
 * String. Null passes through as null in both directions.
 */
package org.caltevex.mygram.data.local.db

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time

    @TypeConverter
    fun fromFloatList(value: String?): List<Float>? {
        if (value.isNullOrEmpty()) return null
        // Tokens that do not parse are dropped, so "1.5,x,2" becomes [1.5, 2.0].
        return value.split(",").mapNotNull { it.toFloatOrNull() }
    }

    @TypeConverter
    fun floatListToString(list: List<Float>?): String? {
        return list?.joinToString(",")
    }
}
