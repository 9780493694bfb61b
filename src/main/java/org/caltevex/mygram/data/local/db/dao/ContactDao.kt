/*
 * Contact rows are addressed by server plus public key, so the same public key can have a row on
 * several servers. The Flow readers feed lists sorted by lastMessageAt. The UPDATE methods let
 * message handling bump unread counts, names and last-message previews without rewriting the whole
 * row.
 */
package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.caltevex.mygram.data.local.db.entity.ContactEntity

@Dao
interface ContactDao {

    /**
     * DESC keeps contacts that have never exchanged a message (NULL) below the active ones.
     */
    @Query("SELECT * FROM contacts WHERE serverId = :serverId ORDER BY lastMessageAt DESC")
    fun observeContacts(serverId: String): Flow<List<ContactEntity>>

    /** Contatos de todos os servidores, para a lista de conversas */
    @Query("SELECT * FROM contacts ORDER BY lastMessageAt DESC")
    fun observeAllContacts(): Flow<List<ContactEntity>>

    /**
     * Spans all servers, so it returns every row that shares this key.
     */
    @Query("SELECT * FROM contacts WHERE publicKey = :publicKey")
    suspend fun getAllByPublicKey(publicKey: String): List<ContactEntity>

    @Query("SELECT * FROM contacts")
    suspend fun getAll(): List<ContactEntity>

    /**
     * LIMIT 1 returns a single row, or null when the contact is unknown on that server.
     */
    @Query("SELECT * FROM contacts WHERE serverId = :serverId AND publicKey = :publicKey LIMIT 1")
    suspend fun getByPublicKey(serverId: String, publicKey: String): ContactEntity?

    @Query("SELECT * FROM contacts WHERE serverId = :serverId ORDER BY lastMessageAt DESC")
    suspend fun getAllForServer(serverId: String): List<ContactEntity>

    @Query("SELECT * FROM contacts WHERE id = :id")
    suspend fun getById(id: String): ContactEntity?

    /** Total de não lidas de um servidor */
    @Query("SELECT COALESCE(SUM(unreadCount), 0) FROM contacts WHERE serverId = :serverId")
    fun observeTotalUnreadCount(serverId: String): Flow<Int>

    /**
     * Substring match on name or key: the query "ana" matches "Mariana". An empty query matches
     * every contact of the server with non-null fields, and % or _ inside the query act as LIKE
     * wildcards.
     */
    @Query("""
        SELECT * FROM contacts
        WHERE serverId = :serverId AND (name LIKE '%' || :query || '%' OR publicKey LIKE '%' || :query || '%')
        ORDER BY lastMessageAt DESC
    """)
    suspend fun search(serverId: String, query: String): List<ContactEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(contact: ContactEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(contacts: List<ContactEntity>): List<Long>

    @Update
    suspend fun update(contact: ContactEntity)

    @Delete
    suspend fun delete(contact: ContactEntity)

    /**
     * Only touches an existing row. For an unknown contact nothing is created and the increment is
     * not recorded.
     */
    @Query("UPDATE contacts SET unreadCount = unreadCount + 1 WHERE serverId = :serverId AND publicKey = :publicKey")
    suspend fun incrementUnreadCount(serverId: String, publicKey: String)

    @Query("UPDATE contacts SET unreadCount = 0 WHERE serverId = :serverId AND publicKey = :publicKey")
    suspend fun clearUnreadCount(serverId: String, publicKey: String)

    @Query("UPDATE contacts SET unreadCount = :count WHERE serverId = :serverId AND publicKey = :publicKey")
    suspend fun updateUnreadCount(serverId: String, publicKey: String, count: Int)

    /**
     * updatedAt defaults to the call time, so nameUpdatedAt records when this write happened
     * unless a caller passes its own timestamp.
     */
    @Query("UPDATE contacts SET name = :name, nameUpdatedAt = :updatedAt WHERE serverId = :serverId AND publicKey = :publicKey")
    suspend fun updateName(serverId: String, publicKey: String, name: String, updatedAt: Date = Date())

    @Query("UPDATE contacts SET lastMessageText = :text, lastMessageAt = :date WHERE serverId = :serverId AND publicKey = :publicKey")
    suspend fun updateLastMessage(serverId: String, publicKey: String, text: String, date: Date)

    @Query("DELETE FROM contacts WHERE serverId = :serverId AND publicKey = :publicKey")
    suspend fun deleteByPublicKey(serverId: String, publicKey: String)

    /**
     * Removes the contact from every server at once, unlike deleteByPublicKey.
     */
    @Query("DELETE FROM contacts WHERE publicKey = :publicKey")
    suspend fun deleteAllByPublicKey(publicKey: String)

    /**
     * SQL SUM over zero rows gives NULL, hence the nullable result; observeTotalUnreadCount uses
     * COALESCE to return 0 instead.
     */
    @Query("SELECT SUM(unreadCount) FROM contacts")
    suspend fun getTotalUnreadCount(): Int?
}
