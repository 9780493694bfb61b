/*
 * Chat keys are stored per server and chat with an active flag and a rotation number. Reads prefer
 * the highest rotation, then the latest lastUsedAt. Cleanup either drops all of a chat's keys or
 * keeps only the one matching a given hash.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.Date
import org.caltevex.mygram.data.local.db.entity.ChatKeyEntity

@Dao
interface ChatKeyDao {

    /**
     * REPLACE means inserting a key with an existing primary key overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(chatKey: ChatKeyEntity): Long

    /** Best (newest-in-rotation) active key for a chat; tie-breaks by
     *  most-recently-used. */
    @Query("""
        SELECT * FROM chat_keys
        WHERE serverId = :serverId AND chatId = :chatId AND isActive = 1
        ORDER BY rotation DESC, lastUsedAt DESC LIMIT 1
    """)
    /**
     * Returns null when the chat has no active key. Inactive rows never qualify, even with a
     * higher rotation.
     */
    suspend fun getLatestKey(serverId: String, chatId: String): ChatKeyEntity?

    /** Active keys for a chat, NEWEST rotation first */
    @Query("""
        SELECT * FROM chat_keys
        WHERE serverId = :serverId AND chatId = :chatId AND isActive = 1
        ORDER BY rotation DESC, lastUsedAt DESC
    """)
    suspend fun getKeysForChat(serverId: String, chatId: String): List<ChatKeyEntity>

    /** Lookup by keyHash */
    @Query("SELECT * FROM chat_keys WHERE keyHash = :keyHash LIMIT 1")
    suspend fun getByKeyHash(keyHash: String): ChatKeyEntity?

    @Query("UPDATE chat_keys SET lastUsedAt = :lastUsedAt WHERE id = :id")
    suspend fun updateUsage(id: String, lastUsedAt: Date = Date())

    /**
     * Removes active and inactive keys alike for that server and chat.
     */
    @Query("DELETE FROM chat_keys WHERE serverId = :serverId AND chatId = :chatId")
    suspend fun deleteAllForChat(serverId: String, chatId: String)

    /** Remove todas as chaves do chat, exceto a atual. */
    @Query("DELETE FROM chat_keys WHERE serverId = :serverId AND chatId = :chatId AND keyHash <> :currentKeyHash")
    suspend fun deleteStaleKeys(serverId: String, chatId: String, currentKeyHash: String)
}
