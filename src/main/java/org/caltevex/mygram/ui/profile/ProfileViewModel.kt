/*
 * Backs the profile screen by loading the stored seed phrase, the exported public key and a push
 * token in the background, then building an invite link and a QR bitmap from them. Each value sits
 * in a private mutable flow and is exposed as a read-only StateFlow. The invite link needs both
 * the current user and the public key to be present. If either is missing, link and QR code stay
 * null. Renaming saves the profile and rebuilds the link. Logout wipes keys, database and
 * repository data in that order.
 */
package org.caltevex.mygram.ui.profile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.core.graphics.createBitmap
import androidx.core.graphics.set
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.model.UserProfile
import org.caltevex.mygram.service.PushTokenManager

@HiltViewModel
class ProfileViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val userRepository: UserRepository,
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager,
    private val pushTokenManager: PushTokenManager
) : ViewModel() {

    /**
     * Taken straight from the repository. Its value is read once, when the invite link is built,
     * and a null user makes that build return early.
     */
    val currentUser: StateFlow<UserProfile?> = userRepository.getCurrentUser()

    private val _publicKeyBase64 = MutableStateFlow<String?>(null)
    val publicKeyBase64: StateFlow<String?> = _publicKeyBase64.asStateFlow()

    private val _pushToken = MutableStateFlow<String?>(null)
    val pushToken: StateFlow<String?> = _pushToken.asStateFlow()

    private val _inviteLink = MutableStateFlow<String?>(null)
    val inviteLink: StateFlow<String?> = _inviteLink.asStateFlow()

    private val _qrCodeBitmap = MutableStateFlow<Bitmap?>(null)
    val qrCodeBitmap: StateFlow<Bitmap?> = _qrCodeBitmap.asStateFlow()

    private val _seedPhrase = MutableStateFlow<String?>(null)
    val seedPhrase: StateFlow<String?> = _seedPhrase.asStateFlow()

    init {
        loadProfileData()
    }

    private fun loadProfileData() {
        // Load all profile data on Dispatchers.Default
        viewModelScope.launch(Dispatchers.Default) {
            // One catch covers every load step, so a throw in an early step leaves all later flows
            // null; if loading the seed phrase throws, the public key, token and link are never
            // set.
            try {
                // Load seed phrase
                _seedPhrase.value = keychainManager.loadSeedPhrase()

                // Load public key
                val keyPair = withContext(Dispatchers.Default) {
                    keychainManager.loadKeyPair()
                }
                // With no stored key pair the public key stays null, which later makes
                // updateInviteLink return without a link.
                keyPair?.let {
                    val pubKeyBase64 = withContext(Dispatchers.Default) {
                        cryptoManager.exportPublicKey(it.public)
                    }
                    _publicKeyBase64.value = pubKeyBase64
                }

                // Load push token
                _pushToken.value = pushTokenManager.getCurrentToken()
                    ?: userRepository.getCurrentUser().value?.pushToken

                // Generate invite link & QR code
                updateInviteLink()
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "Failed to load profile data", e)
            }
        }
    }

    /**
     * These getters return the current snapshot only and reflect nothing loaded after the call.
     */
    fun getPublicKeyBase64(): String? = _publicKeyBase64.value

    fun getPushToken(): String? = _pushToken.value

    fun getInviteLink(): String? = _inviteLink.value

    private fun updateInviteLink() {
        viewModelScope.launch {
            val user = currentUser.value ?: return@launch
            val publicKey = _publicKeyBase64.value ?: return@launch
            // URLEncoder uses form encoding, so spaces become '+'; replacing them gives true
            // percent-encoding, e.g. "Ann Lee" becomes "Ann%20Lee".
            val encodedName = URLEncoder.encode(user.name, "UTF-8").replace("+", "%20")
            // Base64 characters '+', '/' and '=' become %2B, %2F and %3D here, so the key survives
            // as a query value.
            val encodedKey = URLEncoder.encode(publicKey, "UTF-8")
            val link = "mygram://invite?n=$encodedName&k=$encodedKey"
            _inviteLink.value = link

            // Generate QR code
            generateQRCode(link)
        }
    }

    private fun generateQRCode(data: String) {
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val hints = hashMapOf<EncodeHintType, Any>(
                    EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                    EncodeHintType.CHARACTER_SET to "UTF-8"
                )
                val writer = QRCodeWriter()
                // 512 by 512 is the requested size; the writer may return a larger matrix when the
                // code needs more room, so the bitmap takes its size from the matrix.
                val bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 512, 512, hints)
                val width = bitMatrix.width
                val height = bitMatrix.height
                // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
                val bitmap = createBitmap(width, height, Bitmap.Config.RGB_565)
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        // A set module is drawn black and an unset one white.
                        bitmap[x, y] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                    }
                }
                _qrCodeBitmap.value = bitmap
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "Failed to generate QR code", e)
            }
        }
    }

    fun updateUserName(name: String) {
        viewModelScope.launch {
            // The token falls back to the one stored on the user, then to an empty string, so
            // saveProfile always gets a non-null value.
            userRepository.saveProfile(name, _pushToken.value ?: userRepository.getCurrentUser().value?.pushToken.orEmpty())
            updateInviteLink()
        }
    }

    fun logout() {
        viewModelScope.launch {
            Log.d("ProfileViewModel", "🚪 Starting logout process...")

            // Delete all keys with retry logic
            var attempts = 0
            val maxAttempts = 3

            // Runs at most three times. The result of deleteAllKeys is only logged, and the loop
            // stops as soon as hasKeys reports nothing left. If keys survive all three attempts,
            // logout still goes on to the database.
            while (attempts < maxAttempts) {
                attempts++
                Log.d("ProfileViewModel", "Deletion attempt $attempts/$maxAttempts")

                val deleted = keychainManager.deleteAllKeys()
                if (!deleted) {
                    Log.w("ProfileViewModel", "⚠️ Failed to delete keys (attempt $attempts)")
                } else {
                    Log.d("ProfileViewModel", "✅ Keys deleted (attempt $attempts)")
                }

                // Verify deletion
                if (!keychainManager.hasKeys()) {
                    Log.d("ProfileViewModel", "✅ All keys deleted successfully after $attempts attempt(s)")
                    break
                }

                Log.w("ProfileViewModel", "⚠️ Still have keys after attempt $attempts")
            }

            // Delete database file completely
            AppDatabase.deleteDatabase(appContext)
            Log.d("ProfileViewModel", "✅ Database deleted")

            // Clear stored user data
            userRepository.clearAllData()
            Log.d("ProfileViewModel", "✅ All user data cleared")

            // Final verification
            val stillHasKeys = keychainManager.hasKeys()

            // This final check only logs. No flow in this class is reset, so the loaded key, link
            // and QR code keep their values after logout.
            if (stillHasKeys) {
                Log.w("ProfileViewModel", "⚠️ WARNING: Some data still exists after logout!")
            } else {
                Log.d("ProfileViewModel", "✅ Logout completed - all data cleared successfully")
            }
        }
    }

    /**
     * Uses the same fallback order as the initial load, from the token manager to the token stored
     * on the user. The result may be null.
     */
    fun refreshPushToken() {
        viewModelScope.launch {
            val token = pushTokenManager.getCurrentToken()
                ?: userRepository.getCurrentUser().value?.pushToken
            _pushToken.value = token
        }
    }
}
