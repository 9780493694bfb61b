package org.caltevex.mygram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * isActive marks the single server shown on screen, while isEnabled controls whether a server
 * joins aggregation. The two flags are independent.
 */
@Dao
interface ServerDao {

    /** Observa todos os servidores ordenados por posição */
    @Query("SELECT * FROM servers ORDER BY position ASC")
    fun observeServers(): Flow<List<ServerEntity>>

    /** Apenas os habilitados, ordenados por posição */
    @Query("SELECT * FROM servers WHERE isEnabled = 1 ORDER BY position ASC")
    fun getEnabledServers(): Flow<List<ServerEntity>>

    /** Leitura única dos servidores habilitados (e do ativo) */
    @Query("SELECT * FROM servers WHERE isEnabled = 1 OR isActive = 1 ORDER BY position ASC")
    suspend fun getEnabledServersSnapshot(): List<ServerEntity>

    /** Retorna o servidor atualmente selecionado para exibição */
    @Query("SELECT * FROM servers WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveServer(): ServerEntity?

    /** Observa o servidor ativo */
    @Query("SELECT * FROM servers WHERE isActive = 1 LIMIT 1")
    fun observeActiveServer(): Flow<ServerEntity?>

    /**
     * Counts every server, enabled or not.
     */
    @Query("SELECT COUNT(*) FROM servers")
    suspend fun getCount(): Int

    /**
     * Unordered; use observeServers for position order.
     */
    @Query("SELECT * FROM servers")
    suspend fun getAll(): List<ServerEntity>

    /**
     * Returns null for an unknown id.
     */
    @Query("SELECT * FROM servers WHERE id = :id")
    suspend fun getById(id: String): ServerEntity?

    /** Marca um servidor como o ativo */
    @Query("UPDATE servers SET isActive = 1, lastUsedAt = :lastUsedAt WHERE id = :id")
    suspend fun activate(id: String, lastUsedAt: Date = Date())

    /** Marca o primeiro servidor (position ASC, id como desempate) como o ativo */
    @Query("UPDATE servers SET isActive = 1, lastUsedAt = :lastUsedAt WHERE id = (SELECT id FROM servers ORDER BY position ASC, id ASC LIMIT 1)")
    suspend fun activateFirstServer(lastUsedAt: Date = Date())

    /** Desativa todos os servidores */
    @Query("UPDATE servers SET isActive = 0")
    suspend fun deactivateAll()

    /** Habilita ou desabilita um servidor na agregação — não afeta a seleção em tela */
    @Query("UPDATE servers SET isEnabled = :enabled WHERE id = :id")
    suspend fun setEnabled(id: String, enabled: Boolean)

    /**
     * REPLACE deletes the old row and inserts again, so a stale entity can reset isActive or
     * position.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(server: ServerEntity): Long

    /**
     * Has no effect if the id does not exist, unlike upsert.
     */
    @Update
    suspend fun update(server: ServerEntity)

    /**
     * Does not shift other rows, so two servers can end up sharing a position.
     */
    @Query("UPDATE servers SET position = :position WHERE id = :id")
    suspend fun updatePosition(id: String, position: Int)

    /**
     * Removing the active server leaves no server active. Use activateFirstServer afterwards if
     * one must be selected.
     */
    @Delete
    suspend fun delete(server: ServerEntity)
}
