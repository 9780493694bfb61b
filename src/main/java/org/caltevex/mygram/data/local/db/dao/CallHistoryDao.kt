/*
 * Call history rows are stored per server and read back newest-ended first, either as a Flow that
 * Room re-emits whenever call_history changes or as a one-shot list capped by a limit.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.caltevex.mygram.data.local.db.entity.CallHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CallHistoryDao {

    @Query("SELECT * FROM call_history WHERE serverId = :serverId ORDER BY endedAt DESC")
    fun observeCallHistory(serverId: String): Flow<List<CallHistoryEntity>>

    /**
     * The default limit of 50 returns at most the 50 latest-ended calls, and an unknown serverId
     * yields an empty list.
     */
    @Query("SELECT * FROM call_history WHERE serverId = :serverId ORDER BY endedAt DESC LIMIT :limit")
    suspend fun getRecent(serverId: String, limit: Int = 50): List<CallHistoryEntity>

    /**
     * REPLACE deletes any row with the same key before inserting, so saving an existing entry
     * again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: CallHistoryEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entries: List<CallHistoryEntity>): List<Long>

    @Delete
    suspend fun delete(entry: CallHistoryEntity)

    @Query("DELETE FROM call_history WHERE serverId = :serverId")
    suspend fun deleteAllForServer(serverId: String)
}
