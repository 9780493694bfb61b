/*
 * Loads conference lists from every enabled server and exposes them as state flows: one flat list
 * sorted newest first, plus per-server sections whose expanded state is kept in user preferences.
 * loadConferences fetches from all servers concurrently and then waits for each result in server
 * order. It records which servers failed and raises an error only when nothing at all came back.
 * Delete, deactivate and participant calls first resolve a server URL from the conference's
 * serverId, falling back to the push server URL from user config. Delete and deactivate then
 * reload the whole list.
 */
package org.caltevex.mygram.ui.callhistory

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.ConferenceInfo
import org.caltevex.mygram.domain.model.ConferenceParticipant

@HiltViewModel
class ConferencesViewModel @Inject constructor(
    val apiService: ApiService,
    private val userRepository: UserRepository,
    private val serverRepository: ServerRepository,
    private val userPreferences: UserPreferences
) : ViewModel() {

    companion object {
        private const val TAG = "ConferencesViewModel"
        /**
         * Passed to each per-server getConferences call, so one slow server cannot stall the
         * others beyond this limit.
         */
        private const val FETCH_TIMEOUT_SECONDS = 10L
    }

    private val _conferences = MutableStateFlow<List<ConferenceInfo>>(emptyList())
    val conferences: StateFlow<List<ConferenceInfo>> = _conferences

    private val _serverSections = MutableStateFlow<List<ServerSection>>(emptyList())
    val serverSections: StateFlow<List<ServerSection>> = _serverSections

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /** Names (or URLs) of servers that failed during the last fetch. */
    private val _failedServers = MutableStateFlow<List<String>>(emptyList())
    val failedServers: StateFlow<List<String>> = _failedServers

    /**
     * If there are no enabled servers, only the error is set, and the loading flag and the
     * previous lists stay as they were.
     */
    fun loadConferences() {
        viewModelScope.launch {
            val servers = serverRepository.getEnabledServers()
            if (servers.isEmpty()) {
                _error.value = "Не настроен ни один включённый сервер"
                return@launch
            }

            _isLoading.value = true
            _error.value = null
            _failedServers.value = emptyList()

            val failed = mutableListOf<String>()
            val merged = mutableListOf<ConferenceInfo>()
            val perServer = mutableMapOf<String, MutableList<ConferenceInfo>>()

            // Fetch from all servers in parallel, each with its own timeout.
            val deferred = servers.map { server ->
                async {
                    val result = apiService.getConferences(
                        server.serverURL,
                        server.serverPublicKey,
                        FETCH_TIMEOUT_SECONDS,
                    )
                    server to result
                }
            }

            // Results are awaited in the order of servers, so failed and merged follow that order
            // no matter which fetch finishes first.
            for (d in deferred) {
                val (server, result) = d.await()
                result.fold(
                    onSuccess = { conferences ->
                        conferences.forEach { it.serverId = server.id }
                        merged.addAll(conferences)
                        perServer.getOrPut(server.id) { mutableListOf() }.addAll(conferences)
                    },
                    onFailure = { e ->
                        Log.w(TAG, "Failed to fetch conferences from '${server.name}': ${e.message}")
                        failed += server.name.ifBlank { server.serverURL }
                    }
                )
            }

            // Example: server A returns 2 conferences, B fails and C returns none. Then
            // conferences holds A's 2, sections hold only A, failedServers holds B's name (or its
            // URL if the name is blank), and no error is set.
            _failedServers.value = failed
            _conferences.value = merged.sortedByDescending { it.createdAt }

            // Sections keep the order of the servers list and drop any server that failed or
            // returned an empty list.
            _serverSections.value = servers.mapNotNull { server ->
                val conferences = perServer[server.id]?.sortedByDescending { it.createdAt } ?: return@mapNotNull null
                if (conferences.isEmpty()) return@mapNotNull null
                ServerSection(
                    server = server,
                    conferences = conferences,
                    isExpanded = userPreferences.isConferenceSectionExpanded(server.id),
                )
            }

            // Only surface an error when no server returned anything;
            // partial failures are reported via failedServers.
            if (merged.isEmpty() && failed.isNotEmpty()) {
                // Set only when every server that answered failed. If all servers succeed with
                // empty lists, no error appears.
                _error.value = "Не удалось загрузить группы ни с одного сервера"
            }

            _isLoading.value = false
        }
    }

    /**
     * Persists the flipped state before copying the section, so the next loadConferences restores
     * it. An unknown serverId leaves every section unchanged.
     */
    fun toggleSection(serverId: String) {
        val updated = _serverSections.value.map { section ->
            if (section.server.id == serverId) {
                val next = !section.isExpanded
                userPreferences.setConferenceSectionExpanded(serverId, next)
                section.copy(isExpanded = next)
            } else {
                section
            }
        }
        _serverSections.value = updated
    }

    /**
     * Searches all servers, not only enabled ones, so a conference from a since-disabled server
     * still resolves. Returns null when there is no matching server and no push server URL is
     * configured.
     */
    private suspend fun getServerUrlForConference(conference: ConferenceInfo): String? {
        val serverId = conference.serverId
        if (!serverId.isNullOrEmpty()) {
            serverRepository.getAllServers().firstOrNull { it.id == serverId }?.let {
                return it.serverURL
            }
        }
        return userRepository.getServerConfig().value?.pushServerUrl
    }

    fun deleteConference(conference: ConferenceInfo) {
        viewModelScope.launch {
            // An unresolved URL makes the action return silently, without touching the loading
            // flag or the error.
            val serverUrl = getServerUrlForConference(conference) ?: return@launch
            _isLoading.value = true
            // On success the loading flag stays true and the reload triggered by loadConferences
            // clears it later. On failure it is cleared right here.
            apiService.deleteConference(conference.uuid, serverUrl).fold(
                onSuccess = { loadConferences() },
                onFailure = { _error.value = it.localizedMessage ?: "Не удалось удалить группу"; _isLoading.value = false }
            )
        }
    }

    fun deactivateConference(conference: ConferenceInfo) {
        viewModelScope.launch {
            val serverUrl = getServerUrlForConference(conference) ?: return@launch
            _isLoading.value = true
            apiService.deactivateConference(conference.uuid, serverUrl).fold(
                onSuccess = { loadConferences() },
                onFailure = { _error.value = it.localizedMessage ?: "Не удалось деактивировать группу"; _isLoading.value = false }
            )
        }
    }

    /**
     * Returns null both when no server URL resolves and when the request fails, so callers cannot
     * tell the two cases apart.
     */
    suspend fun getParticipants(conference: ConferenceInfo): List<ConferenceParticipant>? {
        val serverUrl = getServerUrlForConference(conference) ?: return null
        return apiService.getConferenceParticipants(conference.uuid, serverUrl).getOrNull()
    }

    fun updateParticipants(conference: ConferenceInfo, participants: List<String>, names: List<String>) {
        viewModelScope.launch {
            val serverUrl = getServerUrlForConference(conference) ?: return@launch
            _isLoading.value = true
            // Unlike delete and deactivate, success does not reload the conference list.
            apiService.updateConferenceParticipants(conference.uuid, participants, names, serverUrl).fold(
                onSuccess = {},
                onFailure = { _error.value = it.localizedMessage ?: "Не удалось обновить участников" }
            )
            // Cleared after either outcome, because neither branch of the fold resets it.
            _isLoading.value = false
        }
    }

    suspend fun resolveServerUrl(conference: ConferenceInfo): String? =
        getServerUrlForConference(conference)
}
