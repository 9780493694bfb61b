/*
 * Stores per-server call history in Room through the DAO, and copies older history kept as JSON in
 * UserPreferences into that table. New calls get a random UUID as their id. Duration updates write
 * back, through insert, a copy with the same id of a row found among the server's recent calls.
 * Migration is skipped once any call exists for the server, and parse or insert failures are
 * logged rather than thrown.
 */
package org.caltevex.mygram.data.repository

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Date
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.dao.CallHistoryDao
import org.caltevex.mygram.data.local.db.entity.CallHistoryEntity
import org.caltevex.mygram.domain.model.CallHistoryItem

@Singleton
class CallHistoryRepository @Inject constructor(
    private val callHistoryDao: CallHistoryDao,
    private val userPreferences: UserPreferences,
    private val gson: Gson
) {
    companion object {
        private const val TAG = "CallHistoryRepository"
    }

    /**
     * Observe call history for specific user
     */
    fun observeCallHistory(serverId: String): Flow<List<CallHistoryEntity>> {
        return callHistoryDao.observeCallHistory(serverId)
    }

    /**
     * Add call to history
     */
    suspend fun addCall(
        serverId: String,
        contactName: String,
        contactPublicKey: String,
        direction: String,
        date: Date = Date(),
        duration: Double = 0.0,
        initiatorPublicKey: String? = null,
        isGroupCall: Boolean = false,
        conferenceTitle: String? = null
    ): CallHistoryEntity {
        // A fresh random UUID is the id, so two calls with identical details are stored as
        // separate rows.
        val call = CallHistoryEntity(
            id = UUID.randomUUID().toString(),
            serverId = serverId,
            contactName = contactName,
            contactPublicKey = contactPublicKey,
            direction = direction,
            date = date,
            duration = duration,
            initiatorPublicKey = initiatorPublicKey,
            isGroupCall = isGroupCall,
            conferenceTitle = conferenceTitle
        )
        callHistoryDao.insert(call)
        Log.d(TAG, "📞 Added call: $contactName ($direction)")
        // Returns the entity as built, including its generated id, which is the id updateDuration
        // looks up later.
        return call
    }

    /**
     * Update call duration
     */
    suspend fun updateDuration(id: String, duration: Double, serverId: String) {
        // Need to fetch, update, then insert
        val allCalls = callHistoryDao.getRecent(serverId, limit = 1000)
        // The lookup sees only what getRecent(serverId, 1000) returns; an id outside that result
        // leaves the duration unchanged without any error.
        val call = allCalls.find { it.id == id } ?: return
        // copy keeps every other field, id included, so the insert writes the same key with only
        // the duration changed.
        val updated = call.copy(duration = duration)
        callHistoryDao.insert(updated)
    }

    /**
     * Delete all history for user
     */
    suspend fun deleteAll(serverId: String) {
        callHistoryDao.deleteAllForServer(serverId)
    }

    /**
     * Migrate call history from UserPreferences to Room
     */
    suspend fun migrateFromSharedPreferences(serverId: String) {
        // Check if migration already done (simple check - if we have any calls, skip)
        if (callHistoryDao.getRecent(serverId, limit = 1).isNotEmpty()) {
            // A server with any stored call, even one added through addCall, counts as migrated,
            // so the JSON is not read on this call.
            Log.d(TAG, "✅ Call history already migrated")
            return
        }

        // No stored JSON means nothing to migrate, and Room is left untouched.
        val historyJson = userPreferences.getCallHistoryJson() ?: return
        try {
            // The anonymous TypeToken subclass keeps the generic List<CallHistoryItem> type at
            // runtime, which Gson needs to build items of that class instead of untyped maps.
            val type = object : TypeToken<List<CallHistoryItem>>() {}.type
            // Gson's fromJson can return null, for example on empty input, hence the fallback to
            // an empty list.
            val oldHistory: List<CallHistoryItem> = gson.fromJson(historyJson, type) ?: emptyList()
            if (oldHistory.isEmpty()) return

            // Each old item keeps its own id but takes the given serverId; the direction enum name
            // is lowercased, so a constant named INCOMING would be stored as incoming, and
            // duration becomes a Double.
            val entities = oldHistory.map { item ->
                CallHistoryEntity(
                    id = item.id,
                    serverId = serverId,
                    contactName = item.contactName,
                    contactPublicKey = item.contactPublicKey,
                    direction = item.direction.name.lowercase(),
                    date = item.date,
                    duration = item.duration.toDouble(),
                    initiatorPublicKey = item.initiatorPublicKey,
                    isGroupCall = item.isGroupCall,
                    conferenceTitle = item.conferenceTitle
                )
            }
            // Runs only after every item has been mapped, so a failure while mapping leaves Room
            // unchanged.
            callHistoryDao.insertAll(entities)
            Log.d(TAG, "✅ Migrated ${entities.size} call history items to Room")
        } catch (e: Exception) {
            // The error is only logged; this method never clears the JSON, so a later call retries
            // while the server's table is still empty.
            Log.e(TAG, "❌ Failed to migrate call history", e)
        }
    }
}
