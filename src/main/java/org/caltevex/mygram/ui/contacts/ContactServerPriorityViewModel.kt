/*
 * Exposes, for one contact whose public key comes from saved state, the servers that contact
 * exists on, ordered either by a per-contact saved priority or by each server's own position. On
 * creation it combines two observed streams, the contact's config rows and all servers, and
 * rebuilds the entries whenever either emits. Reordering and toggling write a full replacement set
 * of config rows, and reset deletes them. The published list then updates through that same
 * combined stream, never by direct assignment.
 */
package org.caltevex.mygram.ui.contacts

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.ContactServerConfigEntity
import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * ViewModel для управления приоритетом серверов контакта.
 *
 * Загружает серверы, на которых есть контакт, одновременно с кастомным порядком
 * из contact_server_config.
 */
@HiltViewModel
class ContactServerPriorityViewModel @Inject constructor(
    private val contactServerConfigDao: ContactServerConfigDao,
    private val contactDao: ContactDao,
    private val serverDao: ServerDao,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "ContactServerPriorityVM"
    }

    /**
     * checkNotNull throws IllegalStateException when the argument is absent, so the ViewModel
     * cannot be created without a key.
     */
    val contactPublicKey: String = checkNotNull(savedStateHandle["contactPublicKey"])
    val contactName: String = savedStateHandle["contactName"] ?: ""

    // Текущий список серверов (кастомный порядок или порядок по умолчанию)
    private val _serverEntries = MutableStateFlow<List<ContactServerEntry>>(emptyList())
    val serverEntries: StateFlow<List<ContactServerEntry>> = _serverEntries.asStateFlow()

    /**
     * Starts true and is cleared after the first combined emission is collected; nothing sets it
     * back to true.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    init {
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            // combine emits only once both flows have produced a value, then again on each later
            // emission of either; collection lasts as long as viewModelScope.
            combine(
                contactServerConfigDao.observeConfigs(contactPublicKey),
                serverDao.observeServers()
            ) { configs, allServers ->
                buildEntries(configs, allServers)
            }.collect { entries ->
                _serverEntries.value = entries
                _isLoading.value = false
            }
        }
    }

    /**
     * Membership is checked with one contactDao lookup per server on every emission, and since
     * contacts are not observed here, a contact change alone does not trigger a rebuild.
     */
    private suspend fun buildEntries(
        configs: List<ContactServerConfigEntity>,
        allServers: List<ServerEntity>
    ): List<ContactServerEntry> {
        // Определяем серверы, на которых есть контакт, через ContactDao
        val availableServerIds = allServers.filter { server ->
            contactDao.getByPublicKey(server.id, contactPublicKey) != null
        }.map { it.id }.toSet()

        if (availableServerIds.isEmpty()) {
            return emptyList() // Контакт не найден ни на одном сервере
        }

        val availableServers = allServers.filter { it.id in availableServerIds }

        // Если есть кастомный конфиг — используем его, иначе позиции из ServerEntity
        val hasCustomConfig = configs.any { it.serverId in availableServerIds }

        // A config row counts only if its server is in the available set, so rows for other
        // servers are ignored. In custom mode, a server without a row gets Int.MAX_VALUE and stays
        // enabled, so it sorts last; sortedBy is stable, so ties keep server-list order. Example:
        // rows B=0 and A=1 with server C unconfigured give B, A, C. In default mode, priority is
        // simply the index after sorting by position.
        return if (hasCustomConfig) {
            // Сортируем по priority из конфига
            availableServers.map { server ->
                val config = configs.firstOrNull { it.serverId == server.id }
                ContactServerEntry(
                    server = server,
                    priority = config?.priority ?: Int.MAX_VALUE,
                    isEnabled = config?.isEnabled ?: true,
                    isDefault = false
                )
            }.sortedBy { it.priority }
        } else {
            // Используем position из ServerEntity
            availableServers.sortedBy { it.position }
                .mapIndexed { index, server ->
                    ContactServerEntry(
                        server = server,
                        priority = index,
                        isEnabled = true,
                        isDefault = true
                    )
                }
        }
    }

    /**
     * Priority is the index in the given list. The enabled flag is copied from the current entry,
     * defaulting to true for unknown ids. Servers left out of the list get no row, so they later
     * show with Int.MAX_VALUE priority.
     */
    fun saveOrder(orderedServerIds: List<String>) {
        viewModelScope.launch {
            val currentEntries = _serverEntries.value
            val newConfigs = orderedServerIds.mapIndexed { index, serverId ->
                val existing = currentEntries.find { it.server.id == serverId }
                ContactServerConfigEntity(
                    id = UUID.randomUUID().toString(),
                    contactPublicKey = contactPublicKey,
                    serverId = serverId,
                    priority = index,
                    isEnabled = existing?.isEnabled ?: true
                )
            }
            // Rows get new ids, so the old set is replaced, not added to, or both would stay.
            contactServerConfigDao.replaceConfigs(contactPublicKey, newConfigs)
            Log.d(TAG, "Saved custom order for $contactPublicKey: $orderedServerIds")
        }
    }

    fun toggleServer(serverId: String, enabled: Boolean) {
        viewModelScope.launch {
            // Works from the current snapshot. Only disabling is checked: with enabled flags
            // [true, false], disabling the first gives count 1, so the error is set and nothing is
            // written. Every current entry is rewritten with its displayed index as priority, so
            // toggling in default mode turns the default order into a custom config.
            val currentEntries = _serverEntries.value

            // Нельзя отключить все сервера
            if (!enabled && currentEntries.count { it.isEnabled } <= 1) {
                _errorMessage.value = "Нельзя отключить все серверы. Хотя бы один сервер должен быть включен."
                return@launch
            }

            val newConfigs = currentEntries.mapIndexed { index, entry ->
                ContactServerConfigEntity(
                    id = UUID.randomUUID().toString(),
                    contactPublicKey = contactPublicKey,
                    serverId = entry.server.id,
                    priority = index,
                    isEnabled = if (entry.server.id == serverId) enabled else entry.isEnabled
                )
            }
            contactServerConfigDao.replaceConfigs(contactPublicKey, newConfigs)
            Log.d(TAG, "Toggled server $serverId to enabled=$enabled for $contactPublicKey")
        }
    }

    /**
     * With no rows left, hasCustomConfig becomes false on the next emission, so entries fall back
     * to position order with every server enabled.
     */
    fun resetToDefault() {
        viewModelScope.launch {
            contactServerConfigDao.deleteByContactKey(contactPublicKey)
            Log.d(TAG, "Reset server priority to default for $contactPublicKey")
        }
    }

    /**
     * The error stays set until this runs; a successful toggle does not clear it.
     */
    fun clearError() {
        _errorMessage.value = null
    }
}
