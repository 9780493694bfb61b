/*
 * Lets the user set, view, replace or remove the symmetric key used to encrypt one chat,
 * identified by the contact public key passed in the launching intent. A key can come from local
 * random generation, a scanned QR code or typed input. Typed and scanned keys pass through
 * validateAndSaveKey first, and every path ends in saveKey, which writes the key to the keychain,
 * mirrors it into chatKeyRepository under a derived chat id and refreshes the screen. currentKey
 * is the state the display reads, with isKeyVisible and isQRVisible choosing masked or plain text
 * and QR, while keyChanged is returned to the caller when leaving through the toolbar or back.
 */
package org.caltevex.mygram.ui.chat

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

import dagger.hilt.android.AndroidEntryPoint

import java.security.SecureRandom

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.caltevex.mygram.R
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.databinding.ActivityKeySetupBinding
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.service.ChatService
import org.caltevex.mygram.ui.contacts.QRScannerActivity

@AndroidEntryPoint
class KeySetupActivity : Hilt_KeySetupActivity() {

    private lateinit var binding: ActivityKeySetupBinding

    @Inject
    lateinit var keychainManager: KeychainManager

    @Inject
    lateinit var cryptoManager: CryptoManager

    @Inject
    lateinit var chatService: ChatService

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var chatKeyRepository: ChatKeyRepository

    /**
     * Identifies the chat's contact; an empty value makes onCreate finish at once, so every later
     * method can rely on it being set.
     */
    private var contactPublicKey: String = ""
    private var contactName: String = ""
    /**
     * Key currently stored for this contact; null means none, which makes updateUI hide the key
     * and delete cards.
     */
    private var currentKey: String? = null
    /**
     * Key produced by generateNewKey but not yet saved; saveKey clears it.
     */
    private var generatedKey: String? = null
    private var isKeyVisible = false
    private var isQRVisible = false
    /**
     * Set by saveKey and deleteKey, even when the same key is saved again, and reported to the
     * caller as RESULT_KEY_CHANGED.
     */
    private var keyChanged = false

    /**
     * Registered as a property initializer because the activity result API requires registration
     * before the activity is started; a grant goes straight to the scanner, a refusal to the
     * settings dialog.
     */
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            launchQrScanner()
        } else {
            showCameraPermissionDeniedDialog()
        }
    }

    /**
     * Only an OK result with a non-empty "scanned_code" extra is acted on; cancelling the scanner
     * or returning an empty code leaves the screen unchanged.
     */
    private val qrScannerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val scannedKey = result.data?.getStringExtra("scanned_code")
            if (!scannedKey.isNullOrEmpty()) {
                handleScannedKey(scannedKey)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityKeySetupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        contactPublicKey = intent.getStringExtra(
            EXTRA_CONTACT_PUBLIC_KEY
        ) ?: ""

        contactName = intent.getStringExtra(
            EXTRA_CONTACT_NAME
        ) ?: ""

        // Checked before the name lookup and UI setup, so nothing below runs without a contact
        // key.
        if (contactPublicKey.isEmpty()) {
            Toast.makeText(this, "Ошибка: контакт не найден", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Resolved before setupToolbar because the toolbar title is built from contactName.
        contactName = userRepository.resolveContactName(contactPublicKey, contactName)

        setupToolbar()
        setupListeners()
        // Must come before updateUI, which derives every status text and card visibility from
        // currentKey.
        loadCurrentKey()
        updateUI()
    }

    private fun setupToolbar() {
        binding.toolbar.title = "Шифрование: $contactName"
        binding.toolbar.setNavigationOnClickListener {
            finishWithResult()
        }
    }

    private fun setupListeners() {
        binding.btnToggleKeyVisibility.setOnClickListener {
            isKeyVisible = !isKeyVisible
            updateCurrentKeyDisplay()
        }

        binding.btnShowQR.setOnClickListener {
            isQRVisible = !isQRVisible
            updateCurrentKeyQR()
        }

        binding.btnCopyKey.setOnClickListener {
            // Does nothing when no key is stored.
            currentKey?.let { copyToClipboard(it) }
        }

        binding.btnGenerateKey.setOnClickListener {
            generateNewKey()
        }

        binding.btnSaveGeneratedKey.setOnClickListener {
            // The generated key skips validateAndSaveKey; it is always 32 random bytes, above the
            // 16-byte minimum.
            generatedKey?.let { saveKey(it) }
        }

        binding.btnScanQR.setOnClickListener {
            checkCameraPermissionAndScan()
        }

        binding.btnSaveInputKey.setOnClickListener {
            // Surrounding whitespace is trimmed, so a blank field shows the prompt instead of
            // reaching validation.
            val inputKey = binding.inputKey.text?.toString()?.trim()
            if (!inputKey.isNullOrEmpty()) {
                validateAndSaveKey(inputKey)
            } else {
                Toast.makeText(this, "Введите ключ", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnDeleteKey.setOnClickListener {
            confirmDeleteKey()
        }

        binding.btnClearChat.setOnClickListener {
            confirmClearChat()
        }
    }

    private fun loadCurrentKey() {
        currentKey = keychainManager.loadChatKey(contactPublicKey)
    }

    private fun updateUI() {
        val hasKey = currentKey != null

        // Обновляем статус
        if (hasKey) {
            binding.statusIcon.setImageResource(R.drawable.ic_lock)
            binding.statusIcon.setColorFilter(
                ContextCompat.getColor(this, android.R.color.holo_green_dark)
            )
            binding.statusTitle.text = "Ключ установлен"
            binding.statusDescription.text = "Сообщения и файлы шифруются end-to-end"
        } else {
            binding.statusIcon.setImageResource(R.drawable.ic_lock_open)
            binding.statusIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark))
            binding.statusTitle.text = "Ключ не установлен"
            binding.statusDescription.text = "Сообщения и файлы отправляются без шифрования"
        }

        // Показываем/скрываем карточки
        binding.currentKeyCard.visibility = if (hasKey) View.VISIBLE else View.GONE
        binding.deleteKeyCard.visibility = if (hasKey) View.VISIBLE else View.GONE

        // Обновляем отображение текущего ключа
        if (hasKey) {
            updateCurrentKeyDisplay()
        }
    }

    private fun updateCurrentKeyDisplay() {
        // Without a stored key, the text and button label stay as they are.
        val key = currentKey ?: return

        binding.currentKeyText.text = if (isKeyVisible) {
            key
        } else {
            maskKey(key)
        }

        binding.btnToggleKeyVisibility.text = if (isKeyVisible) {
            "\uD83D\uDE48 Скрыть"
        } else {
            "\uD83D\uDC41 Показать"
        }
    }

    private fun updateCurrentKeyQR() {
        // With no stored key, the toggle flag still flips but no view is updated.
        val key = currentKey ?: return

        if (isQRVisible) {
            // Показываем QR-код
            try {
                val encoder = BarcodeEncoder()
                // Encodes a 400 by 400 pixel bitmap; on failure the QR view keeps its previous
                // state and only a message is shown.
                val bitmap = encoder.encodeBitmap(key, BarcodeFormat.QR_CODE, 400, 400)
                binding.currentKeyQR.setImageBitmap(bitmap)
                binding.currentKeyQR.visibility = View.VISIBLE
                binding.btnShowQR.text = "Скрыть QR"
            } catch (e: Exception) {
                Toast.makeText(this, "Ошибка генерации QR", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Скрываем QR-код
            binding.currentKeyQR.visibility = View.GONE
            binding.btnShowQR.text = "QR-код"
        }
    }

    private fun generateNewKey() {
        // Генерируем 256-битный ключ
        val keyBytes = ByteArray(32)
        SecureRandom().nextBytes(keyBytes)
        val newKey = Base64.encodeToString(keyBytes, Base64.NO_WRAP)

        // The key is only held and shown here; nothing is stored until the save button calls
        // saveKey, and pressing generate again replaces it.
        generatedKey = newKey
        binding.generatedKeyContainer.visibility = View.VISIBLE
        binding.generatedKeyText.text = newKey
        binding.btnGenerateKey.text = "Сгенерировать другой"

        // Показываем QR-код
        try {
            val encoder = BarcodeEncoder()
            val bitmap = encoder.encodeBitmap(newKey, BarcodeFormat.QR_CODE, 400, 400)
            binding.generatedKeyQR.setImageBitmap(bitmap)
        } catch (e: Exception) {
            // On encoding failure only the QR image is hidden; the text form of the key stays
            // visible.
            binding.generatedKeyQR.visibility = View.GONE
        }
    }

    private fun checkCameraPermissionAndScan() {
        when {
            // When the permission is already held, the scanner opens directly; otherwise the
            // request launcher's callback decides what happens.
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED -> {
                launchQrScanner()
            }
            else -> {
                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun launchQrScanner() {
        val intent = Intent(this, QRScannerActivity::class.java)
        qrScannerLauncher.launch(intent)
    }

    private fun showCameraPermissionDeniedDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Нет доступа к камере")
            .setMessage("Для сканирования QR-кодов необходим доступ к камере. Пожалуйста, разрешите доступ в настройках приложения.")
            .setPositiveButton("Настройки") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // A package URI for this app, so Settings opens this app's details page, where
                    // camera access can be granted.
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * The scanned text is not checked until the user confirms; validateAndSaveKey then applies the
     * Base64 and length rules.
     */
    private fun handleScannedKey(scannedKey: String) {
        // Показываем диалог подтверждения
        MaterialAlertDialogBuilder(this)
            .setTitle("Ключ отсканирован")
            .setMessage("Сохранить отсканированный ключ для шифрования чата?")
            .setPositiveButton("Сохранить") { _, _ ->
                validateAndSaveKey(scannedKey)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun validateAndSaveKey(key: String) {
        try {
            // Пробуем декодировать ключ как Base64
            val decodedKey = Base64.decode(key, Base64.NO_WRAP)

            // Проверяем минимальную длину (128 бит)
            if (decodedKey.size < 16) {
                Toast.makeText(this, "Ключ слишком короткий (минимум 128 бит)", Toast.LENGTH_SHORT).show()
                return
            }

            // The input string, not the decoded bytes, is stored, so the key stays in the same
            // Base64 form used for display and QR.
            saveKey(key)

        } catch (e: Exception) {
            Toast.makeText(this, "Неверный формат ключа (требуется Base64)", Toast.LENGTH_LONG).show()
        }
    }

    private fun saveKey(key: String) {
        // Сохраняем ключ в Keychain
        keychainManager.saveChatKey(contactPublicKey, key)
        // currentKey and keyChanged are set right after the keychain write and before the chat id
        // step, so the screen reflects the key even when no local key pair is found.
        currentKey = key
        keyChanged = true

        // Рассчитываем chatId
        val myKeyPair = keychainManager.loadKeyPair()
        // The chat id needs this device's own public key; if no key pair is loaded, the repository
        // copy is skipped and only the keychain holds the key.
        val myPublicKey = myKeyPair?.let { cryptoManager.exportPublicKey(it.public) }
        if (myPublicKey != null) {
            val chatId = chatService.generateChatId(myPublicKey, contactPublicKey)
            // storeKey is launched in lifecycleScope rather than awaited, so the rest of saveKey
            // does not depend on its completion, and the coroutine is cancelled with the
            // activity's lifecycle.
            lifecycleScope.launch {
                chatKeyRepository.storeKey(
                    "default",
                    chatId,
                    key
                )
            }
        }

        // Сбрасываем состояние
        generatedKey = null
        binding.generatedKeyContainer.visibility = View.GONE
        binding.btnGenerateKey.text = "Сгенерировать ключ"
        binding.inputKey.text?.clear()

        // Both toggles are reset before updateUI, so the new key is shown masked. The QR view is
        // hidden again after updateUI, since updateUI does not touch it.
        isKeyVisible = false
        isQRVisible = false

        updateUI()
        updateCurrentKeyQR()

        // Автоматически копируем ключ в буфер обмена
        copyToClipboard(key)

        Toast.makeText(this, "✅ Ключ сохранён и скопирован", Toast.LENGTH_SHORT).show()
    }

    private fun confirmDeleteKey() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Удалить ключ?")
            .setMessage("После удаления сообщения будут отправляться без шифрования. Вы уверены?")
            .setPositiveButton("Удалить") { _, _ ->
                deleteKey()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun deleteKey() {
        // Only the keychain entry for this contact is removed here; afterwards updateUI shows the
        // unencrypted status and hides both key cards.
        keychainManager.deleteChatKey(contactPublicKey)
        currentKey = null
        keyChanged = true

        // Resetting the toggles means a key saved later starts masked with its QR hidden.
        isKeyVisible = false
        isQRVisible = false

        updateUI()

        Toast.makeText(this, "Ключ удалён", Toast.LENGTH_SHORT).show()
    }

    /**
     * Keeps the first and last four characters, stars the rest and preserves the length, so a
     * 44-character generated key shows 4 characters, 36 stars and 4 characters. Keys of eight
     * characters or fewer are fully starred, for example 8 stars for an 8-character key.
     */
    private fun maskKey(key: String): String {
        return if (key.length > 8) {
            key.take(4) + "*".repeat(key.length - 8) + key.takeLast(4)
        } else {
            "*".repeat(key.length)
        }
    }

    private fun copyToClipboard(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The label only describes the clip; the copied content is the plain key text.
        val clip = ClipData.newPlainText("Chat Key", text)
        clipboard.setPrimaryClip(clip)
    }

    private fun confirmClearChat() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Очистить чат?")
            .setMessage("Все сообщения и файлы будут удалены. Это действие нельзя отменить. Продолжить?")
            .setPositiveButton("Очистить") { _, _ ->
                clearChat()
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun clearChat() {
        // Возвращаемся в чат с признаком, что нужно очистить
        val intent = ContactChatActivity.createIntent(this, contactName, contactPublicKey).apply {
            putExtra("action_clear_chat", true)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Always reports RESULT_OK, so callers can tell a change only from the RESULT_KEY_CHANGED
     * boolean.
     */
    private fun finishWithResult() {
        val resultIntent = Intent().apply {
            putExtra(RESULT_KEY_CHANGED, keyChanged)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onBackPressed() {
        // The result is set before the default back handling runs, so the caller receives it on
        // this path too.
        finishWithResult()
        super.onBackPressed()
    }

    companion object {
        /**
         * Takes the public key first and then the name, storing them under the two extras that
         * onCreate reads.
         */
        fun createIntent(context: Context, contactPublicKey: String, contactName: String): Intent {
            return Intent(context, KeySetupActivity::class.java).apply {
                putExtra(EXTRA_CONTACT_PUBLIC_KEY, contactPublicKey)
                putExtra(EXTRA_CONTACT_NAME, contactName)
            }
        }

        const val EXTRA_CONTACT_PUBLIC_KEY = "contact_public_key"
        const val EXTRA_CONTACT_NAME = "contact_name"
        const val RESULT_KEY_CHANGED = "key_changed"
    }
}
