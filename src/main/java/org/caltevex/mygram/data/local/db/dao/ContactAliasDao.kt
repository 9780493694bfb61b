/*
 * Aliases are stored and looked up by public key alone, with no server column in any query. Upsert
 * replaces an existing alias for the same key.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactAliasDao {

    @Query("SELECT * FROM contact_aliases")
    fun observeAll(): Flow<List<ContactAliasEntity>>

    @Query("SELECT * FROM contact_aliases")
    suspend fun getAll(): List<ContactAliasEntity>

    @Query("SELECT * FROM contact_aliases WHERE publicKey = :publicKey")
    suspend fun get(publicKey: String): ContactAliasEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(alias: ContactAliasEntity)

    /**
     * Deleting a key that has no alias changes nothing.
     */
    @Query("DELETE FROM contact_aliases WHERE publicKey = :publicKey")
    suspend fun delete(publicKey: String)
}
