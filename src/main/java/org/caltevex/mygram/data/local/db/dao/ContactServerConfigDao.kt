/*
 * Holds per-contact server configuration rows keyed by contactPublicKey. replaceConfigs swaps a
 * contact's whole set atomically, and deleteByServerId clears one server's rows for every contact.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import org.caltevex.mygram.data.local.db.entity.ContactServerConfigEntity

@Dao
interface ContactServerConfigDao {

    @Query("SELECT * FROM contact_server_configs WHERE contactPublicKey = :contactPublicKey")
    suspend fun getConfigs(contactPublicKey: String): List<ContactServerConfigEntity>

    @Query("SELECT * FROM contact_server_configs WHERE contactPublicKey = :contactPublicKey")
    fun observeConfigs(contactPublicKey: String): Flow<List<ContactServerConfigEntity>>

    /**
     * REPLACE overwrites rows whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConfigs(configs: List<ContactServerConfigEntity>)

    @Query("DELETE FROM contact_server_configs WHERE contactPublicKey = :contactPublicKey")
    suspend fun deleteByContactKey(contactPublicKey: String)

    /**
     * Deletes and inserts in one transaction, so readers never see the set empty and two
     * replacements cannot interleave.
     */
    @Transaction
    suspend fun replaceConfigs(contactPublicKey: String, configs: List<ContactServerConfigEntity>) {
        // Deleting first drops entries absent from the new list, which upsert alone would leave
        // behind. An empty configs list leaves the contact with no rows.
        deleteByContactKey(contactPublicKey)
        upsertConfigs(configs)
    }

    /**
     * Spans all contacts, removing every config that points at this server.
     */
    @Query("DELETE FROM contact_server_configs WHERE serverId = :serverId")
    suspend fun deleteByServerId(serverId: String)
}
