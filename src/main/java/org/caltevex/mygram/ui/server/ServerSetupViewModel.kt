/*
 * Checks a server address and public key before storing them. saveServerConfig turns isValidating
 * on and asks SignedApiService, on the IO dispatcher, whether that server signs with the key. It
 * then either saves both through UserRepository or puts a message in validationError. The screen
 * reads the two private flows through read-only views. Success sets nothing here; it shows up as
 * the repository's serverConfig.
 */
package org.caltevex.mygram.ui.server

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.ServerConfig

/**
 * ViewModel первого экрана онбординга: проверяет, что сервер по адресу подписывает ответы
 * введённым ключом, и только тогда сохраняет адрес и ключ.
 */
@HiltViewModel
class ServerSetupViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val signedApiService: SignedApiService
) : ViewModel() {

    /** The saved server; becomes non-null once a validated config has been stored. */
    val serverConfig: StateFlow<ServerConfig?> = userRepository.serverConfig

    /**
     * True from the call to saveServerConfig until its coroutine has handled the result.
     */
    private val _isValidating = MutableStateFlow(false)
    val isValidating: StateFlow<Boolean> = _isValidating.asStateFlow()

    /**
     * Null while there is no error. It holds a user-facing message when the check throws or when
     * the server answers with another key.
     */
    private val _validationError = MutableStateFlow<String?>(null)
    val validationError: StateFlow<String?> = _validationError.asStateFlow()

    fun saveServerConfig(url: String, publicKey: String) {
        // Cleared first, so a message from an earlier attempt does not stay on screen during the
        // new check.
        _validationError.value = null
        _isValidating.value = true
        viewModelScope.launch {
            // Each attempt builds its own client with 5 s connect and read timeouts, so an address
            // that does not answer fails within seconds.
            val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build()
            // The network check runs on the IO dispatcher. The fold below runs back on
            // viewModelScope's dispatcher.
            val result = withContext(Dispatchers.IO) {
                signedApiService.validateServerPublicKey(url, publicKey, client)
            }
            result.fold(
                onSuccess = { isValid ->
                    if (isValid) {
                        userRepository.saveServerConfig(url, publicKey)
                    } else {
                        // A false result means the server answered but not with this key. A
                        // failure carries the exception's message into the text below.
                        _validationError.value = "Публичный ключ не соответствует серверу. Проверьте правильность ключа."
                    }
                },
                onFailure = { e ->
                    _validationError.value = "Не удалось проверить сервер: ${e.message}"
                }
            )
            // Reset after every outcome of the fold, so the form is usable again after a refusal.
            _isValidating.value = false
        }
    }
}
