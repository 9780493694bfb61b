/*
 * Backs a server-management screen: it exposes the repository's server list and active server as
 * eagerly collected StateFlows and runs each user action (switch, add, update, delete, enable,
 * reorder, verify) in its own viewModelScope coroutine. Every action reports through shared state:
 * _isLoading brackets the long operations, showError and showSuccess set mutually exclusive timed
 * messages, and _dismissDialog signals the dialog to close until clearDismissDialog resets it.
 * After switching or adding, push tokens are synced for the chosen server on the IO dispatcher.
 */
package org.caltevex.mygram.ui.server

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.remote.validateServer
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.service.PushTokenManager

@HiltViewModel
class ServerManagementViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val serverRepository: ServerRepository,
    internal val pushTokenManager: PushTokenManager,
    private val signedApiService: SignedApiService
) : ViewModel() {

    companion object {
        private const val TAG = "ServerManagementVM"
        /**
         * Cap on stored servers, used by addServer's pre-check and its messages.
         */
        const val MAX_SERVERS = 3
    }

    /**
     * Eager sharing starts collection at construction, but value is the empty list until the
     * repository's first emission, so lookups on servers.value made before then find nothing.
     */
    val servers = serverRepository.observeServers()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val activeServer = serverRepository.observeActiveServer()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * True at 3 or more counted servers (MaxServersCollector leaves out disabled, no longer managed
     * leftovers); starts false until the first emission.
     */
    val isAtMaxServers: StateFlow<Boolean> = MaxServersFlow(servers)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Raised by switch, add, update and delete for their whole run and lowered in their finally
     * blocks, including after early returns.
     */
    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    internal val _dismissDialog = MutableStateFlow(false)
    val dismissDialog: StateFlow<Boolean> = _dismissDialog.asStateFlow()

    // Verify state
    private val _verifyResult = MutableStateFlow<VerifyServerResult?>(null)
    /**
     * Null both before any verification and while one is running; verifyServer clears it on start.
     */
    val verifyResult: StateFlow<VerifyServerResult?> = _verifyResult.asStateFlow()

    private val _isVerifying = MutableStateFlow(false)
    val isVerifying: StateFlow<Boolean> = _isVerifying.asStateFlow()

    // ── Actions ─────────────────────────────────────────────────────────────────

    fun switchToServer(serverId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // A false result ends the action silently: no sync and no message.
                val success = serverRepository.switchToServer(serverId)
                if (success) {
                    // The server comes from the cached list, so if the list has not caught up yet
                    // the token sync and success message are skipped even though the switch
                    // happened.
                    val server = servers.value.find { it.id == serverId }
                    if (server != null) {
                        withContext(Dispatchers.IO) {
                            syncTokensForServer(server)
                        }
                        // Falls back to the URL when the name is blank or whitespace.
                        showSuccess("Переключено на: ${server.name.ifBlank { server.serverURL }}")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to switch server", e)
                showError("Ошибка переключения сервера: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun addServer(name: String, url: String, publicKey: String?, color: String? = null) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Compares the full cached list size, disabled entries included, so with 3 entries
                // any add is refused here before the repository is called.
                if (servers.value.size >= MAX_SERVERS) {
                    showError("Максимум $MAX_SERVERS сервера")
                    return@launch
                }
                // The repository throws DuplicateServerException for a URL or key already stored,
                // which reaches its own catch below and keeps its message instead of the generic
                // prefix; a null id means the repository refused at the limit.
                val serverId = serverRepository.addServer(name, url, publicKey)
                    ?: return@launch showError("Максимум $MAX_SERVERS сервера")
                // first throws if the new id is not in the list, which lands in the generic catch
                // as an add failure.
                val server = serverRepository.getAllServers().first { it.id == serverId }
                // The new server is made active before syncing tokens, and the colour is applied
                // only after the sync succeeds.
                serverRepository.switchToServer(server.id)
                withContext(Dispatchers.IO) {
                    syncTokensForServer(server)
                }
                if (!color.isNullOrBlank()) {
                    serverRepository.updateServerColor(server.id, color)
                }
                showSuccess("Сервер добавлен и активирован")
                // The dialog closes only on full success; every error path leaves it open.
                _dismissDialog.value = true
            } catch (e: DuplicateServerException) {
                Log.e(TAG, "Duplicate server", e)
                showError(e.message ?: "Сервер с таким URL или ключом уже существует")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to add server", e)
                showError("Ошибка добавления сервера: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun updateServer(serverId: String, name: String, url: String, publicKey: String?, color: String? = null) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                serverRepository.updateServer(serverId, name, url, publicKey)
                val active = activeServer.value
                // A non-active server is saved without verification, keeping whatever verified
                // flag it had.
                if (active == null || active.id != serverId) {
                    if (!color.isNullOrBlank()) {
                        serverRepository.updateServerColor(serverId, color)
                    }
                    showSuccess("Сервер обновлён")
                    _dismissDialog.value = true
                    _isLoading.value = false
                    return@launch
                }
                withContext(Dispatchers.IO) {
                    // Cleared before validating, so if validation returns null or throws, the
                    // active server stays marked unverified.
                    MyCloudPreferences(context).setServerVerified(serverId, false)
                }
                // Colour is saved before validation, so it persists even when the connection check
                // fails.
                if (!color.isNullOrBlank()) {
                    serverRepository.updateServerColor(serverId, color)
                }
                // Each emission is handled: a non-null result marks the server verified and closes
                // the dialog, and null keeps the saved data but reports no connection.
                validateServer(url, publicKey).collect { resultJson ->
                    if (resultJson != null) {
                        withContext(Dispatchers.IO) {
                            MyCloudPreferences(context).setServerVerified(serverId, true)
                        }
                        showSuccess("Сервер обновлён")
                        _dismissDialog.value = true
                    } else {
                        showError("Данные сохранены, но связь с сервером не установлена")
                    }
                }
            } catch (e: DuplicateServerException) {
                Log.e(TAG, "Duplicate server on update", e)
                showError(e.message ?: "Сервер с таким URL или ключом уже существует")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to update server", e)
                showError("Ошибка обновления сервера: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun deleteServer(serverId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val deleted = serverRepository.deleteServer(serverId)
                if (deleted) {
                    showSuccess("Сервер удалён")
                } else {
                    // The repository's false result is reported as the last-server case.
                    showError("Невозможно удалить последний сервер")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to delete server", e)
                showError("Ошибка удаления сервера: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun getShareLink(server: ServerEntity): String? {
        // Servers without a public key cannot be shared and yield null.
        val pubKey = server.serverPublicKey ?: return null
        return try {
            val encodedUrl = URLEncoder.encode(server.serverURL, "UTF-8")
            val encodedKey = URLEncoder.encode(pubKey, "UTF-8")
            "mygram://server-config?pubKey=$encodedKey&url=$encodedUrl"
        } catch (e: Exception) {
            null
        }
    }

    /**
     * withContext covers only the call that builds the Flow; collection runs in the caller's
     * coroutine.
     */
    internal suspend fun validateServer(url: String, publicKey: String?): Flow<String?> {
        return withContext(Dispatchers.IO) {
            signedApiService.validateServer(url, publicKey, pushTokenManager)
        }
    }

    /**
     * Each call starts its own clear timer without cancelling earlier ones, so an error shown at 0
     * s followed by another at 3 s is cleared by the first timer at 4 s.
     */
    internal fun showError(message: String) {
        _errorMessage.value = message
        _successMessage.value = null
        viewModelScope.launch {
            kotlinx.coroutines.delay(4000)
            _errorMessage.value = null
        }
    }

    /**
     * Same pattern as showError with a 3 s timer; showing either message type clears the other
     * immediately.
     */
    internal fun showSuccess(message: String) {
        _successMessage.value = message
        _errorMessage.value = null
        viewModelScope.launch {
            kotlinx.coroutines.delay(3000)
            _successMessage.value = null
        }
    }

    fun setEnabled(serverId: String, enabled: Boolean) {
        viewModelScope.launch {
            try {
                // This action does not touch _isLoading; failures only produce a message.
                val success = serverRepository.setEnabled(serverId, enabled)
                // A refused enable is reported as the enabled-count limit.
                if (!success && enabled) {
                    showError("Не более 3 включённых серверов")
                }
                if (!success && !enabled) {
                    val server = servers.value.find { it.id == serverId }
                    // If the id is missing from the list and there is no active server, both sides
                    // are null and the active-server message is chosen.
                    if (server?.id == activeServer.value?.id) {
                        showError("Нельзя отключить активный сервер. Сначала переключитесь на другой.")
                    } else {
                        showError("Нельзя отключить последний включённый сервер")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set server enabled state", e)
                showError("Ошибка: ${e.message}")
            }
        }
    }

    fun reorderServers(orderedIds: List<String>) {
        viewModelScope.launch {
            try {
                // The list is handed to the repository as given; the servers flow reflects the new
                // order once it re-emits.
                serverRepository.reorderServers(orderedIds)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to reorder servers", e)
                showError("Ошибка сохранения порядка серверов: ${e.message}")
            }
        }
    }

    /**
     * No _isLoading here; _isVerifying alone tracks this check.
     */
    fun verifyServer(url: String, publicKey: String?) {
        viewModelScope.launch {
            _isVerifying.value = true
            _verifyResult.value = null
            val result = withContext(Dispatchers.IO) {
                signedApiService.verifyServerIdentity(url, publicKey)
            }
            _verifyResult.value = result
            _isVerifying.value = false
        }
    }

    /**
     * Does not cancel a running verifyServer, whose result is still written when it finishes.
     */
    fun clearVerifyResult() {
        _verifyResult.value = null
        _isVerifying.value = false
    }

    /**
     * Called by the UI after it closes the dialog, so that a later true value is seen as a new
     * signal.
     */
    fun clearDismissDialog() {
        _dismissDialog.value = false
    }

    fun clearMessages() {
        _errorMessage.value = null
        _successMessage.value = null
    }
}
