/*
 * Stores a single managed policy row with id 1. Reads return null until that row exists, and
 * upsert must be given id 1 for those reads to see it.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.caltevex.mygram.data.local.db.entity.ManagedPolicyEntity

@Dao
interface ManagedPolicyDao {

    @Query("SELECT * FROM managed_policy WHERE id = 1")
    fun observe(): Flow<ManagedPolicyEntity?>

    @Query("SELECT * FROM managed_policy WHERE id = 1")
    suspend fun get(): ManagedPolicyEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(policy: ManagedPolicyEntity)
}
