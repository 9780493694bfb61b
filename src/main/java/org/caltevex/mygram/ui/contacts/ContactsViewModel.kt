/*
 * Drives the contacts screen: it exposes the contact list and per-server colours, builds an invite
 * deep link and QR bitmap for a selected contact, starts calls, and turns scanned or opened deep
 * links into either a new-contact draft or a server configuration change. handleInviteLink parses
 * the link and branches on its host. Server links are checked with signedApiService before
 * anything is stored. If a configuration already exists, the change is staged in the pending flows
 * and waits for confirmServerConfigUpdate or cancelServerConfigUpdate. Otherwise it is saved at
 * once. Errors go out through the scanError channel, and success text through a StateFlow that
 * clears itself.
 */
package org.caltevex.mygram.ui.contacts

import android.graphics.Bitmap
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

import okhttp3.OkHttpClient

import org.caltevex.mygram.data.remote.SignedAPIError
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.domain.model.ServerConfig
import org.caltevex.mygram.service.CallCoordinator
import org.caltevex.mygram.utils.effectiveServerColorInt

@HiltViewModel
class ContactsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val callCoordinator: CallCoordinator,
    private val signedApiService: SignedApiService,
    private val serverRepository: ServerRepository
) : ViewModel() {

    /**
     * Exposed exactly as the repository returns it, with no mapping or sharing added here.
     */
    val contacts = userRepository.getContacts()

    /** serverId → цвет */
    val serverColorMap: StateFlow<Map<String, Int>> = serverRepository.observeServers()
        .map { list -> list.associate { it.id to effectiveServerColorInt(it) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * Staged server URL, set only by handleInviteLink when a configuration already exists. It is
     * cleared by cancelServerConfigUpdate, or by confirmServerConfigUpdate after a successful
     * save. After a key mismatch or a validation failure it stays set, so the user can retry or
     * cancel.
     */
    private val _pendingServerConfig = MutableStateFlow<ServerConfig?>(null)
    val pendingServerConfig = _pendingServerConfig.asStateFlow()

    /**
     * Key paired with the staged URL. Only "server-config" links write it, so "config" links leave
     * it as it was. When it is null or blank, confirmServerConfigUpdate saves without validation.
     */
    private val _pendingServerPublicKey = MutableStateFlow<String?>(null)
    val pendingServerPublicKey = _pendingServerPublicKey.asStateFlow()

    /**
     * Draft for the add-contact dialog, filled by invite/contact links with isNew = true. It is
     * cleared by addContactWithName after the repository add completes, or by cancelContactAdd.
     */
    private val _contactEditData = MutableStateFlow<ContactEditData?>(null)
    val contactEditData = _contactEditData.asStateFlow()

    // Selected contact with its QR code and invite link
    private val _selectedContact = MutableStateFlow<Contact?>(null)
    val selectedContact = _selectedContact.asStateFlow()

    /**
     * Stays null until generation finishes, and keeps its old value if encoding throws.
     */
    private val _contactQrCode = MutableStateFlow<Bitmap?>(null)
    val contactQrCode = _contactQrCode.asStateFlow()

    /**
     * Published before the QR is encoded, so the UI can show the link while the bitmap is still
     * null.
     */
    private val _contactInviteLink = MutableStateFlow<String?>(null)
    val contactInviteLink = _contactInviteLink.asStateFlow()

    // События
    private val _scanError = Channel<String>(Channel.BUFFERED)
    /**
     * A buffered Channel read through receiveAsFlow, so each message reaches one collector once
     * and is not replayed. trySend never suspends: if the buffer is full, the message is dropped.
     */
    val scanError = _scanError.receiveAsFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    /**
     * A StateFlow, so the latest text is replayed to new collectors. Every writer sets it and then
     * launches a separate coroutine that resets it to null after 3000 ms.
     */
    val successMessage = _successMessage.asStateFlow()

    /**
     * Select a contact to show/share their info.
     * Generates a QR code and deep link for this contact.
     */
    fun selectContact(contact: Contact) {
        // Set before the asynchronous generation starts, so the contact is visible right away
        // while the link and QR arrive later.
        _selectedContact.value = contact
        generateContactLinkAndQr(contact)
    }

    /**
     * Clear the selected contact.
     */
    fun clearSelectedContact() {
        _selectedContact.value = null
        _contactQrCode.value = null
        _contactInviteLink.value = null
    }

    /**
     * Generate invite link and QR code for the selected contact.
     */
    private fun generateContactLinkAndQr(contact: Contact) {
        // Runs on Dispatchers.Default because URL encoding, QR encoding and the pixel loop are CPU
        // work. The StateFlow values it writes can be assigned from any thread.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                // Build deep link for the contact
                val namePart = URLEncoder.encode(contact.name, "UTF-8").replace("+", "%20")
                // URLEncoder turns spaces into '+', so the name's '+' signs are rewritten to %20.
                // A literal '+' in the name was already encoded as %2B, so it is untouched. The
                // key keeps URLEncoder's default: for a base64 key "a+b/c=", this gives
                // "a%2Bb%2Fc%3D".
                val keyPart = URLEncoder.encode(contact.pushToken, "UTF-8")
                // Same shape that the "invite" branch of handleInviteLink reads back: n goes
                // through URLDecoder and k through decodeBase64Param.
                val link = "mygram://invite?n=$namePart&k=$keyPart"

                _contactInviteLink.value = link

                // Generate QR code
                generateQRCode(link)
            } catch (e: Exception) {
                Log.e("ContactsViewModel", "Failed to generate link for contact", e)
            }
        }
    }

    /**
     * Runs on the caller's dispatcher, which is Default when reached through
     * generateContactLinkAndQr. Failures are only logged, for example content too long for a QR
     * symbol.
     */
    private fun generateQRCode(content: String) {
        try {
            // Despite the name, this is the ZXing hints map. The link is already percent-encoded
            // ASCII, so the UTF-8 hint changes nothing for links built here.
            val writer = java.util.EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            writer[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            writer[EncodeHintType.CHARACTER_SET] = "UTF-8"

            val qrWriter = QRCodeWriter()
            // 512×512 is a minimum. QRCodeWriter scales the modules to fill it and can return a
            // larger matrix, which is why the bitmap size is read back from the matrix.
            val matrix = qrWriter.encode(
                content,
                BarcodeFormat.QR_CODE,
                512, 512,
                writer
            )
            val width = matrix.width
            val height = matrix.height
            // RGB_565 has no alpha and uses half the memory of ARGB_8888, which is enough for pure
            // black and white.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // A set matrix bit is a dark module. At 512×512 this makes 262,144 setPixel
                    // calls.
                    bitmap.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
                }
            }
            _contactQrCode.value = bitmap
        } catch (e: Exception) {
            Log.e("ContactsViewModel", "Failed to generate QR code", e)
        }
    }

    /**
     * Инициировать исходящий звонок контакту
     */
    fun callContact(contact: Contact) {
        // Reads the stored config once. When it is absent, no call starts and the user sees
        // nothing; the failure is only logged.
        viewModelScope.launch {
            val config = userRepository.getServerConfig().value

            if (config != null) {
                Log.d("ContactsViewModel", "📞 Starting call to ${contact.name}")

                // The contact's pushToken serves as its public key, the same value put in the
                // invite link's k parameter.
                callCoordinator.startOutgoingCall(
                    recipientPublicKey = contact.pushToken,
                    recipientName = contact.name,
                    pushServerUrl = config.pushServerUrl
                )
            } else {
                Log.e("ContactsViewModel", "Server config missing")
            }
        }
    }

    /**
     * Handle a deep link URL.
     * Supported formats:
     *   mygram://config?p=<pushUrl>
     *   mygram://server-config?url=<encodedUrl>&pubKey=<encodedKey>
     *   mygram://invite?n=<name>&k=<publicKey>
     */
    fun handleInviteLink(urlString: String) {
        viewModelScope.launch {
            try {
                val hostStart = urlString.indexOf("://")
                if (hostStart == -1) {
                    Log.e("ContactsViewModel", "Invalid URL format: $urlString")
                    showUnrecognizedError(urlString)
                    return@launch
                }
                val afterScheme = urlString.substring(hostStart + 3)

                val queryIdx = afterScheme.indexOf('?')
                val host = if (queryIdx != -1) afterScheme.substring(0, queryIdx) else afterScheme
                val queryParams = HashMap<String, String>()
                if (queryIdx != -1) {
                    val qs = afterScheme.substring(queryIdx + 1)
                    // Pieces without '=' are skipped, and a repeated key keeps its last value.
                    // Keys are decoded here. Values stay raw so each branch can choose its
                    // decoding: URLDecoder for URLs and names, decodeBase64Param for keys, so that
                    // '+' survives.
                    for (param in qs.split("&")) {
                        val eq = param.indexOf('=')
                        if (eq != -1) {
                            try {
                                val key = URLDecoder.decode(param.substring(0, eq), "UTF-8")
                                val value = param.substring(eq + 1) // raw — may still be percent-encoded
                                queryParams[key] = value
                            } catch (_: Exception) { /* skip malformed param */ }
                        }
                    }
                }

                when (host) {
                    "server-config" -> {
                        // mygram://server-config?url=<encodedUrl>&pubKey=<encodedKey>
                        val rawUrl = queryParams["url"]
                        val rawPubKey = queryParams["pubKey"]

                        // Both parameters are required, and each missing one has its own message.
                        // Nothing is decoded or validated until both are present.
                        if (rawUrl == null) {
                            _scanError.trySend("QR-код не содержит URL сервера")
                            return@launch
                        }
                        if (rawPubKey == null) {
                            _scanError.trySend("QR-код не содержит публичный ключ сервера")
                            return@launch
                        }

                        val pushServerUrl = URLDecoder.decode(rawUrl, "UTF-8")
                        val publicKey = decodeBase64Param(rawPubKey)

                        Log.d("ContactsViewModel", "🔍 Validating new server config: URL=$pushServerUrl, using key from QR code")

                        // A fresh client for each validation, with 5-second connect and read
                        // timeouts, passed explicitly to validateServerPublicKey.
                        val tempHttpClient = OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .build()

                        // viewModelScope runs on the main dispatcher, so the network check is
                        // moved to IO and the result is handled back on main.
                        val validationResult = withContext(Dispatchers.IO) {
                            signedApiService.validateServerPublicKey(pushServerUrl, publicKey, tempHttpClient)
                        }

                        // Result handling: success(true) means the key matches, success(false)
                        // means the server answered with a different key, and failure is mapped to
                        // a message by error type.
                        validationResult.fold(
                            onSuccess = { keyMatches ->
                                if (keyMatches) {
                                    Log.d("ContactsViewModel", "✅ Validation successful: provided key matches server, saving config")
                                    val currentConfig = userRepository.getServerConfig().value
                                    // An existing configuration is not overwritten from a scan.
                                    // The change is staged and confirmServerConfigUpdate checks
                                    // the key again before saving. With no configuration yet, it
                                    // is saved immediately.
                                    if (currentConfig != null) {
                                        _pendingServerConfig.value = ServerConfig(pushServerUrl = pushServerUrl)
                                        _pendingServerPublicKey.value = publicKey
                                    } else {
                                        userRepository.saveServerConfig(pushServerUrl, publicKey)
                                        Log.d("ContactsViewModel", "✅ Server config saved automatically with validated key from QR code")
                                        _successMessage.value = "Конфигурация сервера успешно обновлена"
                                        // A child coroutine, so the 3-second reset does not hold
                                        // up this one. An earlier timer can clear a newer message
                                        // early.
                                        viewModelScope.launch {
                                            delay(3000)
                                            _successMessage.value = null
                                        }
                                    }
                                } else {
                                    Log.e("ContactsViewModel", "❌ Validation failed: provided key does not match server")
                                    _scanError.trySend("Публичный ключ не соответствует серверу. Проверьте правильность ключа.")
                                }
                            },
                            onFailure = { error ->
                                val errorMessage = when (error) {
                                    is SignedAPIError.HttpError ->
                                        "Ошибка подключения к серверу: HTTP ${error.code}"
                                    is SignedAPIError.ServerVerificationFailed ->
                                        "Ошибка проверки подписи: ${error.message}"
                                    else ->
                                        "Ошибка проверки ключа: ${error.message ?: "Неизвестная ошибка"}"
                                }
                                _scanError.trySend(errorMessage)
                            }
                        )
                    }

                    "config" -> {
                        // mygram://config?p=<pushUrl>
                        val rawP = queryParams["p"]
                        // Plain "config" links carry no key. The URL is staged, or saved without a
                        // key, and the pending key flow is left untouched.
                        if (rawP != null) {
                            val pushServerUrl = URLDecoder.decode(rawP, "UTF-8")
                            val currentConfig = userRepository.getServerConfig().value
                            if (currentConfig != null) {
                                _pendingServerConfig.value = ServerConfig(pushServerUrl = pushServerUrl)
                            } else {
                                userRepository.saveServerConfig(pushServerUrl)
                                Log.d("ContactsViewModel", "Server config saved automatically")
                            }
                        } else {
                            showUnrecognizedError(urlString)
                        }
                    }

                    "invite", "contact" -> {
                        // mygram://invite?n=<name>&k=<publicKey> or mygram://contact?name=<name>&key=<publicKey>
                        val rawName = queryParams["n"] ?: queryParams["name"]
                        // Aliases are tried in order, first non-null wins: n then name, and k then
                        // key then t. For example, "?name=Bob&t=xyz" yields name "Bob" and key
                        // "xyz".
                        val rawKey = queryParams["k"] ?: queryParams["key"] ?: queryParams["t"]

                        if (rawName == null || rawKey == null) {
                            showUnrecognizedError(urlString)
                            return@launch
                        }

                        val name = URLDecoder.decode(rawName, "UTF-8")
                        val publicKey = decodeBase64Param(rawKey)

                        // Nothing is stored yet. The contact is added only when the UI calls
                        // addContactWithName with this draft.
                        _contactEditData.value = ContactEditData(
                            name = name,
                            publicKey = publicKey,
                            isNew = true
                        )
                    }

                    else -> {
                        showUnrecognizedError(urlString)
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown during parsing or handling, for instance URLDecoder
                // rejecting a bad % escape, ends up here as an unrecognized-code error.
                Log.e("ContactsViewModel", "Failed to handle invite link: $urlString", e)
                showUnrecognizedError(urlString)
            }
        }
    }

    private fun showUnrecognizedError(url: String) {
        // Anything longer than 50 characters is cut to its first 20 and last 20 around "...",
        // which is 43 characters. A 60-character link shows as 43.
        val urlPart = if (url.length > 50) {
            url.take(20) + "..." + url.takeLast(20)
        } else {
            url
        }
        _scanError.trySend("Содержимое кода \"$urlPart\" не распознано")
    }

    /**
     * Update contact name
     */
    fun updateContact(contact: Contact, newName: String) {
        viewModelScope.launch {
            // Fire-and-forget: no result or error is reported back to the UI.
            userRepository.updateContact(contact, newName)
        }
    }

    fun removeContact(contact: Contact) {
        viewModelScope.launch {
            // Logged only after the repository call returns.
            userRepository.removeContact(contact)
            Log.d("ContactsViewModel", "Contact removed: ${contact.name}")
        }
    }

    fun confirmServerConfigUpdate() {
        viewModelScope.launch {
            // Does nothing when no config is staged. Both values are read once, before any
            // suspension, so a cancel during validation does not change what gets saved.
            val config = _pendingServerConfig.value
            val publicKey = _pendingServerPublicKey.value
            config?.let {
                // Валидировать ключ с сервером, если ключ предоставлен
                if (!publicKey.isNullOrBlank()) {
                    Log.d("ContactsViewModel", "🔍 Validating server config before saving: URL=${it.pushServerUrl}, using key from pending config")

                    // Create temporary HTTP client for validation without saved key
                    val tempHttpClient = OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .build()
                    
                    // Validate key against the server with provided key
                    val validationResult = withContext(Dispatchers.IO) {
                        signedApiService.validateServerPublicKey(it.pushServerUrl, publicKey, tempHttpClient)
                    }

                    validationResult.fold(
                        onSuccess = { keyMatches ->
                            if (keyMatches) {
                                // Pending state is cleared only after a successful save. On
                                // mismatch or failure it stays, so the confirm dialog can be
                                // retried.
                                userRepository.saveServerConfig(it.pushServerUrl, publicKey)
                                Log.d("ContactsViewModel", "✅ Server config updated with validated key from QR code (saved to persistent storage)")
                                _pendingServerConfig.value = null
                                _pendingServerPublicKey.value = null
                                _successMessage.value = "Конфигурация сервера успешно обновлена"
                                viewModelScope.launch {
                                    delay(3000)
                                    _successMessage.value = null
                                }
                            } else {
                                Log.e("ContactsViewModel", "❌ Validation failed: provided key does not match server")
                                _scanError.trySend("Публичный ключ не соответствует серверу. Проверьте правильность ключа.")
                            }
                        },
                        onFailure = { error ->
                            val errorMessage = when (error) {
                                is SignedAPIError.HttpError -> 
                                    "Ошибка подключения к серверу: HTTP ${error.code}"
                                is SignedAPIError.ServerVerificationFailed ->
                                    "Ошибка проверки подписи: ${error.message}"
                                else ->
                                    "Ошибка проверки ключа: ${error.message ?: "Неизвестная ошибка"}"
                            }
                            _scanError.trySend(errorMessage)
                        }
                    )
                } else {
                    // Если ключ не предоставлен, сохраняем без валидации
                    userRepository.saveServerConfig(it.pushServerUrl, null)
                    Log.d("ContactsViewModel", "Server config updated without public key")
                    _pendingServerConfig.value = null
                    _pendingServerPublicKey.value = null
                }
            }
        }
    }


    /**
     * Discards the staged config and key without touching stored configuration.
     */
    fun cancelServerConfigUpdate() {
        _pendingServerConfig.value = null
        _pendingServerPublicKey.value = null
    }

    fun addContactWithName(name: String, publicKey: String) {
        viewModelScope.launch {
            userRepository.addContact(name, publicKey)
            Log.d("ContactsViewModel", "Contact added: $name")
            // The draft is cleared only after addContact returns, so the dialog data outlives the
            // insert.
            _contactEditData.value = null
        }
    }

    fun cancelContactAdd() {
        _contactEditData.value = null
    }

    /**
     * Base64-параметры могут содержать '+', который URLDecoder
     * трактует как пробел. Эскейпируем '+' перед декодированием.
     */
    private fun decodeBase64Param(encodedValue: String): String {
        // Example: the raw value "ab+c%2Fd%3D" becomes "ab%2Bc%2Fd%3D" and then decodes to
        // "ab+c/d=". If decoding throws, the raw input is returned unchanged.
        val fixed = encodedValue.replace("+", "%2B")
        return try {
            URLDecoder.decode(fixed, "UTF-8")
        } catch (e: Exception) {
            encodedValue
        }
    }
}
