package org.caltevex.mygram.ui.onboarding

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.net.URLEncoder
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.domain.CryptoManager

/**
 * ViewModel for the contact sharing screen.
 *
 * Generates a deep link (`mygram://invite?n=<name>&k=<key>`) containing
 * the user's name and public key encoded as URL query parameters.
 *
 * Generates a QR code from the deep link string using ZXing.
 */
@HiltViewModel
class ShareContactViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager
) : ViewModel() {

    private val _qrCodeBitmap = MutableStateFlow<Bitmap?>(null)
    val qrCodeBitmap: StateFlow<Bitmap?> = _qrCodeBitmap.asStateFlow()

    private val _shareData = MutableStateFlow<String?>(null)
    val shareData: StateFlow<String?> = _shareData.asStateFlow()

    private val _continued = MutableStateFlow(false)
    val continued: StateFlow<Boolean> = _continued.asStateFlow()

    /**
     * Loads the user name and public key, then generates the deep link
     * and QR code bitmap.
     */
    fun loadUserData() {
        viewModelScope.launch {
            // This reads the flow's current value once and does not observe it, so if the user is
            // not loaded yet nothing is produced and the call must be made again.
            val user = userRepository.getCurrentUser().value
            val keyPair = keychainManager.loadKeyPair()
            // A missing user or missing key pair leaves shareData and the bitmap null, and
            // shareContact then does nothing.
            if (user != null && keyPair != null) {
                val publicKeyBase64 = cryptoManager.exportPublicKey(keyPair.public)
                val name = user.name
                // Build deep link
                try {
                    val nameEncoded = java.net.URLEncoder.encode(name, "UTF-8")
                        .replace("+", "%20")
                    // Base64 output may contain "+", "/" and "=", so it is encoded as well; it is
                    // left as "%2B", and only the name gets the "+" swap.
                    val keyEncoded = java.net.URLEncoder.encode(publicKeyBase64, "UTF-8")
                    val deepLink = "mygram://invite?n=$nameEncoded&k=$keyEncoded"
                    // shareData is published before the QR code exists, so sharing works even if
                    // bitmap generation fails.
                    _shareData.value = deepLink
                    generateQRCode(deepLink)
                } catch (e: Exception) {
                    Log.e("ShareContactViewModel", "Failed to generate invite link", e)
                }
            }
        }
    }

    /**
     * Generates a QR code bitmap from the given data string using
     * ZXing's QRCodeWriter.
     */
    private fun generateQRCode(data: String) {
        viewModelScope.launch {
            try {
                val hints = hashMapOf<EncodeHintType, Any>().apply {
                    // Level M keeps the symbol smaller than higher levels and still tolerates some
                    // damage when scanned.
                    put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
                    // Without this hint, non-Latin characters in the data could be encoded in the
                    // wrong charset.
                    put(EncodeHintType.CHARACTER_SET, "UTF-8")
                }

                val writer = QRCodeWriter()
                val bitMatrix = writer.encode(
                    data,
                    BarcodeFormat.QR_CODE,
                    512,
                    512,
                    hints
                )

                // The matrix size is read back rather than assumed to be 512, because the writer
                // may return a different size.
                val width = bitMatrix.width
                val height = bitMatrix.height
                // RGB_565 uses half the memory of ARGB_8888, and a pure black-and-white image
                // needs no alpha.
                val bitmap = Bitmap.createBitmap(
                    width, height, Bitmap.Config.RGB_565
                )
                for (x in 0 until width) {
                    for (y in 0 until height) {
                        bitmap.setPixel(
                            x, y,
                            if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                        )
                    }
                }
                _qrCodeBitmap.value = bitmap
            } catch (e: Exception) {
                Log.e("ShareContactViewModel", "Failed to generate QR code", e)
            }
        }
    }

    /**
     * Opens the system share sheet with the deep link text.
     */
    fun shareContact(context: Context) {
        // Nothing is shared until loadUserData has built the link.
        val data = _shareData.value ?: return
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, data)
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(
            sendIntent,
            "Поделиться контактом"
        )
        // The chooser is started from the given context, so the caller must supply one that can
        // start activities.
        context.startActivity(shareIntent)
    }

    /**
     * Marks the onboarding step as continued.
     */
    fun onContinue() {
        _continued.value = true
    }

    /**
     * Clears the continued flag once the screen has navigated on.
     */
    fun onNavigated() {
        _continued.value = false
    }
}
