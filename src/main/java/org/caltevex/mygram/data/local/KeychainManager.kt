package org.caltevex.mygram.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.KeyFactory
import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.domain.CryptoManager

/**
 * Manager для безопасного хранения ключей
 *
 * Использует EncryptedSharedPreferences (Android Keystore) для secure storage:
 * - Ключи шифруются с помощью Android Keystore (AES256_GCM)
 * - EC ключи конвертируются в Base64 перед сохранением
 */
@Singleton
class KeychainManager @Inject constructor(
    private val context: Context,
    private val cryptoManager: CryptoManager
) {
    companion object {
        private const val PREFS_NAME = "mygram_encrypted_prefs"

        private const val KEY_PUBLIC_KEY = "public_key"
        private const val KEY_SEED_PHRASE = "seed_phrase"
        private const val KEY_PRIVATE_KEY = "private_key_encrypted"  // EC private key в Base64
        private const val KEY_SERVER_PUBLIC_KEY = "server_public_key"
        private const val KEY_CHAT_KEY_PREFIX = "chat_key_"  // Chat key per contact
    }

    /**
     * Built eagerly in the constructor, unlike the prefs below. A failure here is thrown from
     * construction and is not covered by the recovery logic.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Lazy, so the first read or write through any method below opens the file and runs the
     * recovery paths on this caller's thread. Later failures inside a method are handled by that
     * method.
     */
    private val encryptedPrefs: SharedPreferences by lazy {
        try {
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: javax.crypto.AEADBadTagException) {
            android.util.Log.w("KeychainManager", "⚠️ Failed to decrypt existing data (AEADBadTagException), clearing corrupted data", e)
            // Clear corrupted preferences
            clearCorruptedData()
            // Retry creating with fresh data
            try {
                EncryptedSharedPreferences.create(
                    context,
                    PREFS_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (retryError: Exception) {
                android.util.Log.e("KeychainManager", "❌ Failed to recreate EncryptedSharedPreferences after AEADBadTagException", retryError)
                // Last resort: propagate the error so no secrets are stored unencrypted
                throw retryError
            }
        } catch (e: Exception) {
            // Check if it's KeyStore-related error
            if (e.javaClass.simpleName == "KeyStoreException") {
                android.util.Log.w("KeychainManager", "⚠️ KeyStore error, clearing corrupted data", e)
                // Wiping the file and the related files in filesDir makes the retry start from an
                // empty store. Everything previously saved here, including the seed phrase and
                // keys, is gone after this.
                clearCorruptedData()
                // Retry creating with fresh data
                try {
                    EncryptedSharedPreferences.create(
                        context,
                        PREFS_NAME,
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                } catch (retryError: Exception) {
                    android.util.Log.e("KeychainManager", "❌ Failed to recreate EncryptedSharedPreferences after KeyStore error", retryError)
                    // The error is propagated; no unencrypted storage is used instead.
                    throw retryError
                }
            } else {
                // Errors other than the two handled kinds do not delete anything. The error is
                // propagated to the caller.
                android.util.Log.e("KeychainManager", "❌ Failed to create EncryptedSharedPreferences", e)
                // Propagate instead of using unencrypted SharedPreferences
                throw e
            }
        }
    }

    /**
     * Очистить поврежденные данные при ошибке расшифровки
     * Удаляет файл EncryptedSharedPreferences и файлы Tink
     */
    private fun clearCorruptedData() {
        try {
            // Delete the encrypted preferences file
            val prefsFile = java.io.File(context.filesDir.parent, "shared_prefs/${PREFS_NAME}.xml")
            if (prefsFile.exists()) {
                prefsFile.delete()
                android.util.Log.d("KeychainManager", "✅ Deleted corrupted preferences file")
            }

            // Delete Tink files if they exist
            val tinkFiles = context.filesDir.listFiles { _, name ->
                name.startsWith(PREFS_NAME) || name.contains("tink")
            }
            tinkFiles?.forEach { file ->
                file.delete()
                android.util.Log.d("KeychainManager", "✅ Deleted Tink file: ${file.name}")
            }
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to clear corrupted data", e)
        }
    }

    /**
     * Сохранить seed phrase
     */
    fun saveSeedPhrase(seedPhrase: String): Boolean {
        return try {
            encryptedPrefs.edit()
                .putString(KEY_SEED_PHRASE, seedPhrase)
                .apply()
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to save seed phrase", e)
            false
        }
    }
    
    /**
     * Загрузить seed phrase
     *
     * @return seed phrase или null если не найден
     */
    fun loadSeedPhrase(): String? {
        return try {
            encryptedPrefs.getString(KEY_SEED_PHRASE, null)
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to load seed phrase", e)
            null
        }
    }

    /**
     * Delete public key
     */
    fun deletePublicKey(): Boolean {
        return try {
            encryptedPrefs.edit()
                .remove(KEY_PUBLIC_KEY)
                .apply()
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to delete public key", e)
            false
        }
    }

    /**
     * Save server's public key
     * @param publicKey server public key string
     */
    fun saveServerPublicKey(publicKey: String): Boolean {
        return try {
            encryptedPrefs.edit()
                .putString(KEY_SERVER_PUBLIC_KEY, publicKey)
                .apply()
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to save server public key", e)
            false
        }
    }

    /**
     * Load server's public key
     * @return stored server public key or null
     */
    fun loadServerPublicKey(): String? {
        // Unlike the other accessors, this one has no try/catch, so storage exceptions reach the
        // caller.
        return encryptedPrefs.getString(KEY_SERVER_PUBLIC_KEY, null)
    }

    /**
     * Delete server public key
     */
    fun deleteServerPublicKey(): Boolean {
        return try {
            encryptedPrefs.edit()
                .remove(KEY_SERVER_PUBLIC_KEY)
                .apply()
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to delete server public key", e)
            false
        }
    }
    
    /**
     * Delete seed phrase
     */
    fun deleteSeedPhrase(): Boolean {
        return try {
            encryptedPrefs.edit()
                .remove(KEY_SEED_PHRASE)
                .apply()
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to delete seed phrase", e)
            false
        }
    }
    
    /**
     * Save EC key pair to EncryptedSharedPreferences (Android Keystore)
     * Конвертирует EC ключи в Base64
     *
     * @param keyPair EC key pair to save
     * @return true if successful
     */
    fun saveKeyPair(keyPair: KeyPair): Boolean {
        
        // The public and private keys are written in two separate edits. If the second step
        // throws, the public key stays stored without a private key, and hasKeys() and
        // loadKeyPair() then report nothing usable. true means both edits were queued; apply()
        // writes to disk asynchronously.
        return try {
            val publicKeyBase64 = cryptoManager.exportPublicKeyX509(keyPair.public)
            encryptedPrefs.edit()
                .putString(KEY_PUBLIC_KEY, publicKeyBase64)
                .apply()

            // keyPair.private.encoded is PKCS#8 DER, which matches the PKCS8EncodedKeySpec used in
            // loadKeyPair(). NO_WRAP keeps the string on one line.
            val privateKeyBase64 = Base64.encodeToString(keyPair.private.encoded, Base64.NO_WRAP)
            encryptedPrefs.edit()
                .putString(KEY_PRIVATE_KEY, privateKeyBase64)
                .apply()

            android.util.Log.d("KeychainManager", "✅ Key pair saved successfully")
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to save key pair", e)
            false
        }
    }
    
    /**
     * Load EC key pair from EncryptedSharedPreferences (Android Keystore)
     *
     * @return EC key pair or null if not found
     */
    fun loadKeyPair(): KeyPair? {
        return try {

            // Load public key (X.509 Base64)
            val publicKeyBase64 = encryptedPrefs.getString(KEY_PUBLIC_KEY, null)
                ?: return null

            // The public key is imported before the private key is checked. A bad public key
            // string therefore returns null through the catch even if the private key is missing.
            val publicKey = cryptoManager.importPublicKey(publicKeyBase64)

            // Load private key (PKCS#8 Base64)
            val privateKeyBase64 = encryptedPrefs.getString(KEY_PRIVATE_KEY, null)
                ?: return null

            val privateKeyBytes = Base64.decode(privateKeyBase64, Base64.NO_WRAP)
            val keyFactory = KeyFactory.getInstance("EC")
            val keySpec = PKCS8EncodedKeySpec(privateKeyBytes)
            // A key that decodes but is not an EC private key throws ClassCastException here. The
            // catch turns that into null, just like a missing or corrupt entry.
            val privateKey = keyFactory.generatePrivate(keySpec) as ECPrivateKey

            KeyPair(publicKey, privateKey)
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to load key pair", e)
            null
        }
    }
    
    /**
     * Check if all required keys are present
     * 
     * @return true if seedPhrase, publicKey, and privateKey are all present
     */
    fun hasKeys(): Boolean {
        // loadSeedPhrase() turns read errors into null, so a failed read counts as missing. The
        // two key reads below are not wrapped and can throw.
        val hasSeedPhrase = loadSeedPhrase() != null
        val hasPublicKey = encryptedPrefs.getString(KEY_PUBLIC_KEY, null) != null
        val hasPrivateKey = encryptedPrefs.getString(KEY_PRIVATE_KEY, null) != null
        
        val allKeysPresent = hasSeedPhrase && hasPublicKey && hasPrivateKey
        
        if (allKeysPresent) {
            android.util.Log.d("KeychainManager", "All keys present: seedPhrase=$hasSeedPhrase, publicKey=$hasPublicKey, privateKey=$hasPrivateKey")
        } else {
            android.util.Log.w("KeychainManager", "Missing keys: seedPhrase=$hasSeedPhrase, publicKey=$hasPublicKey, privateKey=$hasPrivateKey")
        }
        
        return allKeysPresent
    }
    
    /**
     * Delete all keys from the secure storage including seed phrase
     */
    fun deleteAllKeys(): Boolean {
        return try {
            // The return value reflects only the seed phrase removal. A failure removing the key
            // pair shows up only through the catch.
            val success = deleteSeedPhrase()
            encryptedPrefs.edit()
                .remove(KEY_PUBLIC_KEY)
                .remove(KEY_PRIVATE_KEY)
                .apply()
            android.util.Log.d("KeychainManager", "All keys deleted: $success")
            success
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to delete all keys", e)
            false
        }
    }

    /**
     * Save chat key for a specific contact
     * The key is stored in EncryptedSharedPreferences
     *
     * @param contactPublicKey Contact's public key (used as identifier)
     * @param chatKey chat key string
     * @return true if successful
     */
    fun saveChatKey(contactPublicKey: String, chatKey: String): Boolean {
        return try {
            // Use hash of contact's public key as part of the key identifier
            val keyIdentifier = "${KEY_CHAT_KEY_PREFIX}${contactPublicKey.hashCode()}"
            encryptedPrefs.edit()
                .putString(keyIdentifier, chatKey)
                .apply()
            // Only the first 16 characters of the contact key are logged.
            android.util.Log.d("KeychainManager", "✅ Chat key saved for contact: ${contactPublicKey.take(16)}...")
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to save chat key", e)
            false
        }
    }

    /**
     * Load chat key for a specific contact
     *
     * @param contactPublicKey Contact's public key
     * @return chat key or null if not found
     */
    fun loadChatKey(contactPublicKey: String): String? {
        return try {
            val keyIdentifier = "${KEY_CHAT_KEY_PREFIX}${contactPublicKey.hashCode()}"
            encryptedPrefs.getString(keyIdentifier, null)
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to load chat key", e)
            null
        }
    }

    /**
     * Delete chat key for a specific contact
     *
     * @param contactPublicKey Contact's public key
     * @return true if successful
     */
    fun deleteChatKey(contactPublicKey: String): Boolean {
        return try {
            val keyIdentifier = "${KEY_CHAT_KEY_PREFIX}${contactPublicKey.hashCode()}"
            encryptedPrefs.edit()
                .remove(keyIdentifier)
                .apply()
            android.util.Log.d("KeychainManager", "✅ Chat key deleted for contact: ${contactPublicKey.take(16)}...")
            true
        } catch (e: Exception) {
            android.util.Log.e("KeychainManager", "Failed to delete chat key", e)
            false
        }
    }

    /**
     * Check if chat key exists for a contact
     *
     * @param contactPublicKey Contact's public key
     * @return true if key exists
     */
    fun hasChatKey(contactPublicKey: String): Boolean {
        // A read error also yields false here, because loadChatKey() returns null on failure.
        return loadChatKey(contactPublicKey) != null
    }
}
