/*
 * Keeps the push server URL and server public key in step across the user repository, the keychain
 * and a set of StateFlows that a settings screen collects. validateAndSave checks a typed URL in
 * one of two ways. With a non-blank key it sends a signed key-validation request; without one it
 * sends a GET to /health. Only a passing check reaches saveServerConfig, which persists the
 * values, shows a short success message and syncs push tokens when the URL changed. refreshConfig
 * and loadServerPublicKey pull the stored key back in, generateConfigLink builds a shareable link,
 * and a text log gathers diagnostic lines.
 */
package org.caltevex.mygram.ui.server

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.IceTransportPolicyOption
import org.caltevex.mygram.domain.model.ServerConfig
import org.caltevex.mygram.service.PushTokenManager
import org.caltevex.mygram.utils.CodecInfoUtils
import org.caltevex.mygram.R

@HiltViewModel
class ServerSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val okHttpClient: OkHttpClient,
    private val pushTokenManager: PushTokenManager,
    private val keychainManager: KeychainManager,
    private val signedApiService: SignedApiService
) : ViewModel() {
    /**
     * Exposed straight from the repository; this class only reads it and changes it through
     * userRepository.saveServerConfig.
     */
    val serverConfig: StateFlow<ServerConfig?> = userRepository.serverConfig

    private val _isChecking = MutableStateFlow(false)
    val isChecking: StateFlow<Boolean> = _isChecking.asStateFlow()

    /**
     * Error and success messages are independent flows; validateAndSave clears both only after the
     * URL passes its format check.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    private val _configLink = MutableStateFlow<String?>(null)
    val configLink: StateFlow<String?> = _configLink.asStateFlow()

    /**
     * Mirrors the key stored in the keychain. It is nulled when a keychain read throws in
     * loadServerPublicKey or generateConfigLink.
     */
    private val _serverPublicKey = MutableStateFlow<String?>(null)
    val serverPublicKey: StateFlow<String?> = _serverPublicKey.asStateFlow()

    // Временные данные для настройки (не сохраняются до подключения)
    private val _temporaryPublicKey = MutableStateFlow("")
    /**
     * The editable key. Whatever is typed here stays until loadServerPublicKey, refreshConfig or a
     * save with a key overwrites it.
     */
    val temporaryPublicKey: StateFlow<String> = _temporaryPublicKey.asStateFlow()

    // Статус валидации ключа
    private val _keyValidationStatus = MutableStateFlow<KeyValidationStatus>(KeyValidationStatus.NOT_CHECKED)
    /**
     * Within one validateAndSave call it moves NOT_CHECKED, CHECKING, then VALID or INVALID. An
     * edit, a refresh or the start of a new check puts it back to NOT_CHECKED.
     */
    val keyValidationStatus: StateFlow<KeyValidationStatus> = _keyValidationStatus.asStateFlow()

    // Сообщение об ошибке/успехе валидации ключа
    private val _keyValidationMessage = MutableStateFlow<String?>(null)
    val keyValidationMessage: StateFlow<String?> = _keyValidationMessage.asStateFlow()

    /**
     * Resetting here keeps a VALID status from being shown for a key other than the one that was
     * checked.
     */
    fun setTemporaryPublicKey(key: String) {
        _temporaryPublicKey.value = key
        // Сбрасываем статус валидации при изменении ключа
        _keyValidationStatus.value = KeyValidationStatus.NOT_CHECKED
        _keyValidationMessage.value = null
    }

    // Логи для диагностики
    private val _logs = MutableStateFlow("")
    /**
     * The whole log is one newline-joined string: addLog appends to it and clearLogs empties it.
     */
    val logs: StateFlow<String> = _logs.asStateFlow()

    // ICE Transport Policy
    val iceTransportPolicy: StateFlow<IceTransportPolicyOption> = userRepository.iceTransportPolicy

    /**
     * A null key from the keychain leaves the typed temporary key as it is. A throwing read clears
     * only _serverPublicKey.
     */
    fun loadServerPublicKey() {
        viewModelScope.launch {
            try {
                val key = keychainManager.loadServerPublicKey()
                _serverPublicKey.value = key
                if (key != null) {
                    // Подставляем текущий ключ
                    _temporaryPublicKey.value = key
                }
            } catch (e: Exception) {
                Log.e("ServerSettingsViewModel", "Failed to load server public key", e)
                _serverPublicKey.value = null
            }
        }
    }

    /**
     * Обновляет конфигурацию сервера из репозитория и хранилища ключей
     */
    suspend fun refreshConfig() {
        // Unlike the other loaders, this suspend function reads the keychain in the caller's
        // coroutine. The link is built by generateConfigLink, which launches its own coroutine and
        // reads the key again, so _configLink may change after this returns.
        try {
            // Получаем URL из StateFlow
            val currentUrl = userRepository.serverConfig.value?.pushServerUrl
            
            // Загружаем ключ из хранилища ключей
            val key = keychainManager.loadServerPublicKey()
            
            // Обновляем StateFlow, чтобы они синхронизировались с сохраненным ключом
            // Принудительно обновляем, даже если значение не изменилось, чтобы триггернуть коллекцию
            val oldKey = _serverPublicKey.value
            // StateFlow skips a value equal to the current one, so stepping through null is what
            // makes the reassignment an actual change. A collector running between the two writes
            // briefly sees null.
            _serverPublicKey.value = null // Сбрасываем для принудительного обновления
            _serverPublicKey.value = key
            
            if (key != null) {
                // Обновляем также temporaryPublicKey, подставляем текущий ключ
                _temporaryPublicKey.value = key
            } else {
                // Если ключ отсутствует, сбрасываем temporaryPublicKey
                _temporaryPublicKey.value = ""
            }
            
            // Если URL есть, генерируем ссылку
            if (currentUrl != null) {
                // Runs only when a URL is already stored; otherwise _configLink keeps whatever it
                // held.
                generateConfigLink(currentUrl)
            }
            
            // Сбрасываем статус валидации при обновлении конфигурации
            _keyValidationStatus.value = KeyValidationStatus.NOT_CHECKED
            _keyValidationMessage.value = null
            
            // Only the first 16 characters of the key reach the log.
            Log.d("ServerSettingsViewModel", "✅ Config refreshed: URL=$currentUrl, Key=${if (key != null) "present (${key.take(16)}...)" else "null"}")
        } catch (e: Exception) {
            Log.e("ServerSettingsViewModel", "Failed to refresh config", e)
        }
    }

    /**
     * Builds the link from the key currently stored in the keychain, not from _temporaryPublicKey.
     * A missing key yields a null link.
     */
    fun generateConfigLink(url: String) {
        viewModelScope.launch {
            try {
                val key = keychainManager.loadServerPublicKey()
                _serverPublicKey.value = key

                if (key != null) {
                    val encodedUrl = URLEncoder.encode(url, "UTF-8")
                    val encodedKey = URLEncoder.encode(key, "UTF-8")
                    // Both parts are form-encoded so '&', '=' or '/' cannot break the query. For
                    // example, a key "ab+c/d==" becomes "ab%2Bc%2Fd%3D%3D", and "://" in the URL
                    // becomes "%3A%2F%2F".
                    val link = "mygram://server-config?pubKey=$encodedKey&url=$encodedUrl"
                    _configLink.value = link
                } else {
                    _configLink.value = null
                }
            } catch (e: Exception) {
                Log.e("ServerSettingsViewModel", "Failed to generate config link", e)
                _configLink.value = null
                _serverPublicKey.value = null
            }
        }
    }

    fun validateAndSave(
        pushServerUrl: String,
        temporaryPublicKey: String? = null
    ) {
        // Checked synchronously before any coroutine starts. A managed server gets only the error
        // message; isChecking and the key status stay untouched.
        if (userRepository.isServerManaged()) {
            _errorMessage.value = "Настройки сервера управляются MDM"
            return
        }

        viewModelScope.launch {
            try {
                // Валидация URL
                val url = URL(pushServerUrl)
                if (url.protocol.isEmpty() || url.host.isEmpty()) {
                    _errorMessage.value = context.getString(R.string.error_invalid_url_format)
                    return@launch
                }

                // The busy flag is raised only after the URL is accepted, and every later exit
                // path lowers it again.
                _isChecking.value = true
                _errorMessage.value = null
                _successMessage.value = null
                _keyValidationStatus.value = KeyValidationStatus.NOT_CHECKED
                _keyValidationMessage.value = null

                // Если указан публичный ключ, проверяем его через signed запрос
                // КРИТИЧНО: Ключ не пустой и не состоит только из пробелов
                val keyToValidate = temporaryPublicKey?.takeIf { it.isNotBlank() }
                if (keyToValidate != null) {
                    _keyValidationStatus.value = KeyValidationStatus.CHECKING
                    
                    // Используем signed запрос для валидации ключа
                    val validationClient = OkHttpClient.Builder()
                        .connectTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                        .build()
                    
                    // The signed request runs on the IO dispatcher with its own 5-second client.
                    // It returns a Result, which is folded below instead of relying on an
                    // exception.
                    val validationResult = withContext(Dispatchers.IO) {
                        signedApiService.validateServerPublicKey(pushServerUrl, keyToValidate, validationClient)
                    }
                    
                    // Only a true result saves anything, and saveServerConfig then clears
                    // isChecking. A false result or a failure leaves the stored config unchanged.
                    validationResult.fold(
                        onSuccess = { isValid ->
                            if (isValid) {
                                // Ключ валидный - сохраняем сразу
                                _keyValidationStatus.value = KeyValidationStatus.VALID
                                _keyValidationMessage.value = "Ключ соответствует серверу"
                                // Сохраняем ключ и URL
                                saveServerConfig(pushServerUrl, keyToValidate)
                            } else {
                                // Ключ невалидный
                                _keyValidationStatus.value = KeyValidationStatus.INVALID
                                _keyValidationMessage.value = "Ключ не соответствует серверу"
                                _isChecking.value = false
                                _errorMessage.value = "Публичный ключ не соответствует серверу. Проверьте правильность ключа."
                            }
                        },
                        onFailure = { exception ->
                            // Ошибка валидации ключа - не сохраняем
                            _keyValidationStatus.value = KeyValidationStatus.INVALID
                            _keyValidationMessage.value = "Ошибка проверки: ${exception.message}"
                            _isChecking.value = false
                            _errorMessage.value = "Ошибка проверки ключа: ${exception.message}"
                        }
                    )
                    // Without this return, a checked key would also trigger the /health request.
                    return@launch // Завершаем валидацию, результат обработан
                }

                // Если ключ не указан, проверяем доступность сервера через /health
                val healthUrl = URL(pushServerUrl).toURI().resolve("/health").toURL()
                val request = Request.Builder()
                    .url(healthUrl)
                    .get()
                    .build()

                // Connect and read are each capped at 5 seconds, which limits how long isChecking
                // stays true for an unreachable host.
                val client = OkHttpClient.Builder()
                    .connectTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
                    .build()

                val response = withContext(Dispatchers.IO) {
                    client.newCall(request).execute()
                }

                // Any 2xx counts as reachable. Any other status, such as 503, is shown through
                // error_server_invalid_status and nothing is saved.
                if (response.isSuccessful) {
                    // Сервер отвечает, сохраняем без ключа
                    saveServerConfig(pushServerUrl, null)
                } else {
                    _errorMessage.value = context.getString(R.string.error_server_invalid_status, response.code)
                }
                // The response is closed once its status has been read.
                response.close()
                _isChecking.value = false
            } catch (e: Exception) {
                // Catches malformed URLs, URI conversion errors and network failures alike, all
                // reported through error_connection_failed.
                _isChecking.value = false
                _keyValidationStatus.value = KeyValidationStatus.NOT_CHECKED
                _errorMessage.value = context.getString(R.string.error_connection_failed, e.message)
                Log.e("ServerSettingsViewModel", "Failed to validate server", e)
            }
        }
    }

    /**
     * Сохраняет конфигурацию сервера
     */
    private fun saveServerConfig(pushServerUrl: String, publicKey: String?) {
        // Read before the save so the comparison below sees the previous URL.
        val oldConfig = userRepository.serverConfig.value
        
        // Сохраняем конфигурацию
        userRepository.saveServerConfig(pushServerUrl, publicKey)
        
        // Обновляем StateFlow локально
        _serverPublicKey.value = publicKey
        // On the /health path publicKey is null: _serverPublicKey becomes null but the typed
        // temporary key is kept.
        if (publicKey != null) {
            _temporaryPublicKey.value = publicKey
        }
        _successMessage.value = context.getString(R.string.msg_server_connected_saved)

        // Если сервер изменился, синхронизируем токены
        if (oldConfig?.pushServerUrl != pushServerUrl) {
            Log.d("ServerSettingsViewModel", "Server changed, syncing push tokens...")
            viewModelScope.launch {
                pushTokenManager.syncTokensWithBackend(pushServerUrl)
            }
        }

        // Автоматически скрываем сообщение об успехе через 3 секунды
        viewModelScope.launch {
            // Every save starts its own timer, which clears the message 3000 ms later.
            kotlinx.coroutines.delay(3000)
            _successMessage.value = null
        }

        // Runs synchronously inside the caller's coroutine, so the busy flag drops only after the
        // repository save and the state updates.
        _isChecking.value = false
    }

    /**
     * Each entry ends with a newline so entries stay separate in the joined string. trim removes
     * it only for Logcat.
     */
    fun addLog(message: String) {
        val timestamp = CodecInfoUtils.formatTimestamp()
        val logEntry = "[$timestamp] $message\n"
        _logs.value = _logs.value + logEntry
        Log.d("ServerSettingsLog", logEntry.trim())
    }

    fun clearLogs() {
        _logs.value = ""
    }

    fun updateIceTransportPolicy(policy: IceTransportPolicyOption) {
        userRepository.setIceTransportPolicy(policy)
    }

    /**
     * The header, the non-blank codec lines and the footer are appended in order within a single
     * launched coroutine.
     */
    fun logAvailableCodecs() {
        viewModelScope.launch {
            addLog("=== Available Video Codecs ===")
            val codecInfo = CodecInfoUtils.formatCodecInfo()
            if (codecInfo.isNotEmpty()) {
                codecInfo.lines().forEach { line ->
                    if (line.isNotBlank()) {
                        addLog(line)
                    }
                }
            } else {
                addLog("No codecs found")
            }
            addLog("=== End of Codec Info ===")
        }
    }

    /**
     * Returns the log text as it stands at the moment of the call.
     */
    fun getLogsForCopy(): String {
        return _logs.value
    }
}
