package org.caltevex.mygram.data.local.db

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.local.KeychainManager

/**
 * Derives a deterministic database passphrase from the account seed phrase.
 */
@Singleton
class DatabaseEncryptionManager @Inject constructor(
    private val keychainManager: KeychainManager,
) {

    /**
     * Returns the SQLCipher passphrase derived from the logged-in account.
     * Reads the seed phrase from the Keychain and runs SHA-256 + HKDF
     * to produce a 256-bit passphrase.
     *
     * If the seed phrase is not available, returns null.
     */
    fun getDatabasePassphrase(): ByteArray? {
        // The same seed phrase always yields the same key, which lets the database be reopened
        // after the app restarts.
        val phrase = keychainManager.loadSeedPhrase() ?: return null
        val mnemonicHash = MessageDigest.getInstance("SHA-256")
            .digest(phrase.toByteArray(Charsets.UTF_8))
        // HKDF domain separation
        val salt = SALT.toByteArray(Charsets.UTF_8)
        val info = INFO.toByteArray(Charsets.UTF_8)
        // 32 bytes of output needs a single HMAC block, since each block is 32 bytes.
        return hkdfSha256(mnemonicHash, salt, info, outputLength = 32)
    }

    /**
     * HKDF-SHA256 (RFC 5869). No external dependency required.
     */
    private fun hkdfSha256(
        ikm: ByteArray,
        salt: ByteArray,
        info: ByteArray,
        outputLength: Int,
    ): ByteArray {
        val hmacSha256 = Mac.getInstance("HmacSHA256")
        // Extract step: PRK = HMAC(salt, ikm).
        hmacSha256.init(SecretKeySpec(salt, "HmacSHA256"))
        val prk = hmacSha256.doFinal(ikm)

        // Expand step: T(i) = HMAC(PRK, T(i-1) || info || i), where T(0) is empty.
        hmacSha256.init(SecretKeySpec(prk, "HmacSHA256"))
        var t = ByteArray(0)
        var result = ByteArray(outputLength)
        var offset = 0

        var i = 1
        while (offset < outputLength) {
            hmacSha256.update(t)
            hmacSha256.update(info)
            // The counter is a single byte, so the output is limited to 255 blocks (8160 bytes).
            hmacSha256.update(i.toByte())
            t = hmacSha256.doFinal()
            val toCopy = minOf(t.size, outputLength - offset)
            t.copyInto(result, offset, 0, toCopy)
            offset += toCopy
            i++
        }
        return result
    }

    /**
     * Returns whether a seed phrase is stored in the Keychain.
     */
    fun hasSeedPhrase(): Boolean {
        return keychainManager.loadSeedPhrase() != null
    }

    companion object {
        /**
         * Changing either constant changes the derived key, and databases already on disk will no
         * longer open.
         */
        private const val SALT = "mygram-room-unified-salt"
        private const val INFO = "room-encryption-v1"
    }
}
