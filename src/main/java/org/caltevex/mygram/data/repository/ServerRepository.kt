/*
 * Keeps the list of MyGram servers in the Room database and controls which single server is
 * active, which are enabled and in what order they appear. Each write method runs its reads,
 * checks and writes inside one database transaction, so a check and the change based on it commit
 * together or not at all. Rule breaches from managed rows surface as IllegalArgumentException from
 * require, while limit and last-server refusals come back as false or null. activeManaged watches
 * the active row and exposes, as a StateFlow, whether that row is managed.
 */
package org.caltevex.mygram.data.repository

import android.util.Log
import androidx.room.withTransaction
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.ui.server.DuplicateServerException

/**
 * Репозиторий серверов MyGram.
 *
 * Управляет списком серверов (до 3 параллельно) и переключением активного сервера.
 * Управляемые (MDM) серверы определяются через `isManaged = true`; для них операции
 * update/remove/reorder/toggle/switch блокируются.
 */
@Singleton
class ServerRepository @Inject constructor(
    internal val serverDao: ServerDao,
    private val contactServerConfigDao: ContactServerConfigDao,
    private val database: AppDatabase
) {
    /**
     * Scope for activeManaged's eager collection; SupervisorJob keeps one failed child from
     * cancelling the scope, and nothing in this class cancels it, so collection lasts as long as
     * the singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** StateFlow, активен ли MDM-режим.
     * Определяется через активный сервер с isManaged == true. */
    val activeManaged: StateFlow<Boolean> = serverDao.observeActiveServer()
        .map { it?.isManaged == true }
        .stateIn(scope, SharingStarted.Eagerly, false)

    companion object {
        private const val TAG = "ServerRepository"
        // Cap shared by addServer, which counts stored rows with one exclusion, and setEnabled,
        // which counts only enabled rows.
        const val MAX_SERVERS = 3
        // Fixed id for the migrated server, so it never collides with the UUID ids given by
        // addServer.
        const val DEFAULT_SERVER_ID = "default"
    }

    // MARK: - Observe

    fun observeServers(): Flow<List<ServerEntity>> = serverDao.observeServers()

    fun observeActiveServer(): Flow<ServerEntity?> = serverDao.observeActiveServer()

    suspend fun getActiveServer(): ServerEntity? = serverDao.getActiveServer()

    suspend fun getAllServers(): List<ServerEntity> = serverDao.getAll()

    /**
     * Live Flow of enabled servers; getEnabledServers below reads the same set once without
     * observing.
     */
    fun observeEnabledServers(): Flow<List<ServerEntity>> = serverDao.getEnabledServers()

    suspend fun getEnabledServers(): List<ServerEntity> = serverDao.getEnabledServersSnapshot()

    /**
     * Миграция: если URL не пустой, а список серверов пуст, создаём один активный сервер
     * из переданных URL и публичного ключа.
     */
    suspend fun ensureDefaultServer(url: String, publicKey: String?) {
        // The emptiness check and the insert share a transaction, so two overlapping calls cannot
        // both insert the default row.
        database.withTransaction {
            // A blank URL leaves the table untouched, even when it is empty.
            if (url.isBlank()) return@withTransaction
            val existing = serverDao.getAll()
            // Any existing row, active or not, skips migration, so repeat calls after the first
            // insert do nothing.
            if (existing.isEmpty()) {
                Log.d(TAG, "Migrating default server to DB: $url")
                serverDao.upsert(
                    ServerEntity(
                        id = DEFAULT_SERVER_ID,
                        name = "Основной сервер",
                        serverURL = url,
                        serverPublicKey = publicKey,
                        isActive = true,
                        position = 0
                    )
                )
            }
        }
    }

    // MARK: - Create / Update / Delete

    /**
     * Добавляет новый сервер. Возвращает id созданного сервера или null, если превышен лимит;
     * сервер с тем же URL или ключом отклоняется DuplicateServerException.
     */
    suspend fun addServer(
        name: String,
        url: String,
        publicKey: String?,
        color: String? = null
    ): String? = database.withTransaction {
        val all = serverDao.getAll()
        // URLs are compared as exact strings; a null publicKey skips the key comparison, so two
        // servers without keys can coexist.
        if (all.any { it.serverURL == url || (publicKey != null && it.serverPublicKey == publicKey) }) {
            throw DuplicateServerException("Сервер с таким URL или ключом уже существует")
        }
        // Rows that have a managedId, are not managed and are disabled are left out of the count.
        // Example: three stored rows, one of them managedId set, not managed, disabled, counts 2,
        // so a fourth row is still added.
        if (all.count { !(it.managedId != null && !it.isManaged && !it.isEnabled) } >= MAX_SERVERS) {
            Log.w(TAG, "Cannot add server: limit of $MAX_SERVERS reached")
            return@withTransaction null
        }

        // Новый сервер становится активным, только если активного ещё нет.
        val isFirst = all.none { it.isActive }
        val newId = UUID.randomUUID().toString()
        // One past the highest position, not the row count, so gaps cannot cause a clash. Example:
        // positions 0 and 2 give 3; an empty table gives 0.
        val maxPos = (all.maxOfOrNull { it.position } ?: -1) + 1
        // A blank name falls back to the URL.
        serverDao.upsert(
            ServerEntity(
                id = newId,
                name = name.ifBlank { url },
                serverURL = url,
                serverPublicKey = publicKey,
                isActive = isFirst,
                createdAt = Date(),
                lastUsedAt = Date(),
                color = color,
                position = maxPos
            )
        )
        Log.d(TAG, "Added server: id=$newId, url=$url, isFirst=$isFirst")
        newId
    }

    /**
     * Runs outside a transaction and applies to managed rows as well; an unknown id returns
     * silently.
     */
    suspend fun updateServerColor(id: String, color: String) {
        val existing = serverDao.getById(id) ?: return
        serverDao.update(existing.copy(color = color))
    }

    suspend fun updateServer(
        id: String,
        name: String,
        url: String,
        publicKey: String?,
        color: String? = null
    ) = database.withTransaction {
        // An unknown id ends the call quietly; a managed row throws, and the exception rolls the
        // transaction back.
        val existing = serverDao.getById(id) ?: return@withTransaction
        require(!existing.isManaged) { "Настройки этого сервера управляются MDM" }
        serverDao.update(
            existing.copy(
                name = name.ifBlank { url },
                serverURL = url,
                serverPublicKey = publicKey,
                color = color
            )
        )
        Log.d(TAG, "Updated server: id=$id, url=$url")
    }

    /**
     * Удаляет сервер. Возвращает true при успехе, false если это последний сервер
     * или сервер не найден.
     */
    suspend fun deleteServer(id: String): Boolean = database.withTransaction {
        // The count is checked before the lookup, so with one row left even an unknown id returns
        // false.
        if (serverDao.getCount() <= 1) {
            Log.w(TAG, "Cannot delete last server")
            return@withTransaction false
        }
        val server = serverDao.getById(id) ?: return@withTransaction false
        require(!server.isManaged) { "Этот сервер управляется MDM" }

        serverDao.delete(server)
        // Удаляем конфигурации контактов, привязанные к этому серверу.
        contactServerConfigDao.deleteByServerId(id)

        // Only losing the active row needs a replacement; deleting an inactive row keeps the
        // current choice.
        if (server.isActive) {
            Log.d(TAG, "Active server deleted, activating first remaining server")
            serverDao.activateFirstServer()
        }
        Log.d(TAG, "Deleted server: id=$id")
        true
    }

    suspend fun reorderServers(orderedIds: List<String>) {
        database.withTransaction {
            val all = serverDao.getAll()
            // A single managed row blocks reordering of the whole list.
            require(all.none { it.isManaged }) { "Порядок серверов управляется MDM" }
            // Each list index becomes that server's position; rows whose ids are not in the list
            // keep their old positions.
            orderedIds.forEachIndexed { index, id -> serverDao.updatePosition(id, index) }
            Log.d(TAG, "Reordered servers: $orderedIds")
        }
    }

    suspend fun setEnabled(id: String, enabled: Boolean): Boolean = database.withTransaction {
        val entity = serverDao.getById(id)
        // A missing row passes this check; only a managed row throws.
        require(entity == null || !entity.isManaged) { "Этот сервер управляется MDM" }

        if (enabled) {
            val currentServer = serverDao.getById(id)
            // Enabling a server that is already enabled skips the limit check and still returns
            // true.
            if (currentServer != null && !currentServer.isEnabled) {
                // Включаем: проверяем лимит
                val enabledCount = serverDao.getEnabledServersSnapshot().size
                // Example: three enabled servers and a fourth being enabled gives false.
                if (enabledCount >= MAX_SERVERS) return@withTransaction false
            }
        }

        // Нельзя выключить активный
        if (!enabled) {
            // The active server must stay enabled, so it cannot be disabled.
            val active = serverDao.getActiveServer()
            if (active?.id == id) {
                Log.w(TAG, "Cannot disable active server: $id")
                return@withTransaction false
            }
            // Нельзя выключить последний включённый
            val enabledCount = serverDao.getEnabledServersSnapshot().count { it.id != id }
            if (enabledCount == 0) {
                Log.w(TAG, "Cannot disable last enabled server: $id")
                return@withTransaction false
            }
        }

        serverDao.setEnabled(id, enabled)
        Log.d(TAG, "setEnabled server: id=$id, enabled=$enabled")
        true
    }

    // MARK: - Switch server

    /**
     * Переключает активный сервер. Возвращает true при успехе.
     */
    suspend fun switchToServer(id: String): Boolean = database.withTransaction {
        val all = serverDao.getAll()
        // Switching is refused for every id as soon as any row is managed, not just when the
        // target is.
        require(all.none { it.isManaged }) { "Основной сервер управляется MDM" }

        val server = serverDao.getById(id) ?: return@withTransaction false
        // Only enabled servers can become active, so the active row is always enabled.
        if (!server.isEnabled) {
            Log.w(TAG, "Cannot switch to disabled server: $id")
            return@withTransaction false
        }

        // В одной транзакции: деактивируем все, активируем целевой.
        serverDao.deactivateAll()
        serverDao.activate(id, Date())
        Log.d(TAG, "Switched to server: id=$id, url=${server.serverURL}")
        true
    }
}
