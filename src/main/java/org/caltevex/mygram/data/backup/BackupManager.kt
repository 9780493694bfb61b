/*
 * Packs the chosen contacts, and optionally the seed phrase and two preference values, into a JSON
 * payload, encrypts it with an AES key derived from a password, and returns the framed bytes. It
 * can later read such bytes back, decrypt them into a preview, and apply that preview to the
 * database, keychain and preferences. createBackup and parseBackup share deriveKey and one header
 * layout, so the salt and nonce written by one are read by the other from fixed offsets. Restoring
 * takes two calls in order: parseBackup yields a BackupPreview, and restoreBackup consumes its
 * payload.
 */
package org.caltevex.mygram.data.backup

import android.content.Context
import androidx.room.withTransaction
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity

/**
 * Creates and restores AES-256-GCM encrypted .mgbak backup files.
 *
 * File format binary layout:
 * ```
 * [0..4]   Magic bytes: "MGBAK"
 * [5]      Version: 0x01
 * [6..37]  Salt (32 bytes, PBKDF2)
 * [38..49] Nonce (12 bytes, AES-GCM)
 * [50..]   Ciphertext + 16-byte GCM auth tag
 * ```
 */
@Singleton
class BackupManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contactDao: ContactDao,
    private val keychainManager: KeychainManager,
    private val userPreferences: UserPreferences,
    private val gson: Gson,
    private val aliasDao: ContactAliasDao,
    private val serverDao: ServerDao,
    private val managedPolicyDao: ManagedPolicyDao,
    private val database: AppDatabase,
) {
    /**
     * With the 5-byte magic, the header before the ciphertext is 5 + 1 + 32 + 12 = 50 bytes.
     * Writing and reading both depend on these values, so changing any of them stops existing
     * files from opening.
     */
    companion object {
        val MAGIC = byteArrayOf(0x4D, 0x47, 0x42, 0x41, 0x4B) // "MGBAK"
        const val FORMAT_VERSION: Byte = 0x01
        const val SALT_SIZE = 32
        const val NONCE_SIZE = 12
        const val PBKDF2_ITERATIONS = 100_000
        const val KEY_SIZE_BITS = 256
        const val GCM_TAG_BITS = 128
        const val APP_VERSION = "1.0"
        const val SERVER_ID = "default"
    }

    // MARK: - Backup JSON models

    data class BackupPayload(
        @SerializedName("version") val version: Int = 1,
        @SerializedName("created_at") val createdAt: String,
        @SerializedName("app_version") val appVersion: String = APP_VERSION,
        @SerializedName("platform") val platform: String = "android",
        @SerializedName("sections") val sections: BackupSections,
    )

    /**
     * A null section means it was not included, and parseBackup derives hasSeedPhrase and
     * hasSettings from these null checks.
     */
    data class BackupSections(
        @SerializedName("contacts") val contacts: List<BackupContactItem>? = null,
        @SerializedName("seed_phrase") val seedPhrase: String? = null,
        @SerializedName("settings") val settings: Map<String, String>? = null,
    )

    /**
     * name holds the display name at backup time, while baseName holds the underlying name, which
     * restore prefers.
     */
    data class BackupContactItem(
        @SerializedName("public_key") val publicKey: String,
        @SerializedName("name") val name: String,
        @SerializedName("added_at") val addedAt: String,
        @SerializedName("alias") val alias: String? = null,
        @SerializedName("base_name") val baseName: String? = null,
    )

    // MARK: - Restore result

    data class BackupPreview(
        val contactCount: Int,
        val hasSeedPhrase: Boolean,
        val hasSettings: Boolean,
        val createdAt: String,
        val payload: BackupPayload,
    )

    data class RestoreResult(
        val contactsImported: Int,
        val contactsSkipped: Int,
        val seedPhraseRestored: Boolean,
        val settingsRestored: Boolean,
    )

    // MARK: - Fetch contacts for picker

    /** Returns manually added or managed contacts, one per public key. */
    suspend fun getAllContacts(): List<ContactEntity> {
        /**
         * When several rows share a public key, distinctBy keeps the first one in the order the
         * DAO returns them.
         */
        return contactDao.getAll()
            .filter { it.isManual || it.isManaged }
            .distinctBy { it.publicKey }
    }

    // MARK: - Create backup

    suspend fun createBackup(
        selectedContacts: List<ContactEntity>,
        includeSeedPhrase: Boolean,
        includeSettings: Boolean,
        password: String,
    ): ByteArray {
        // Both createdAt and each addedAt are UTC timestamps ending in a literal Z.
        val dateFormat = isoDateFormat()
        val createdAt = dateFormat.format(Date())

        // Contacts
        val contactItems = selectedContacts.map { contact ->
            val resolvedAlias = aliasDao.get(contact.publicKey)?.alias
            // With alias "Bob", name becomes "Bob". With a blank alias such as "  ", name falls
            // back to managedName, then to name. The alias field still stores the raw alias either
            // way.
            BackupContactItem(
                publicKey = contact.publicKey,
                name = resolvedAlias?.takeIf { it.isNotBlank() } ?: contact.managedName ?: contact.name,
                addedAt = dateFormat.format(contact.createdAt),
                alias = aliasDao.get(contact.publicKey)?.alias,
                baseName = contact.managedName ?: contact.name,
            )
        }

        // Seed phrase
        val seedPhrase = if (includeSeedPhrase) keychainManager.loadSeedPhrase() else null

        // Settings
        val settings = if (includeSettings) buildSettingsMap() else null

        // version, appVersion and platform take their defaults: 1, APP_VERSION and "android".
        val payload = BackupPayload(
            createdAt = createdAt,
            sections = BackupSections(
                contacts = contactItems,
                seedPhrase = seedPhrase,
                settings = settings,
            ),
        )

        val jsonBytes = gson.toJson(payload).toByteArray(Charsets.UTF_8)

        // Encrypt
        val rng = SecureRandom()
        // A fresh salt and nonce are drawn on each call, so the same password gives a different
        // key and ciphertext for each backup. Under GCM, a nonce must not repeat under the same
        // key.
        val salt = ByteArray(SALT_SIZE).also { rng.nextBytes(it) }
        val nonce = ByteArray(NONCE_SIZE).also { rng.nextBytes(it) }

        val key = deriveKey(password, salt)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, nonce))
        // doFinal returns the ciphertext with the 128-bit (16-byte) authentication tag appended to
        // it.
        val ciphertextAndTag = cipher.doFinal(jsonBytes)

        // The write order is magic, version, salt, nonce, then ciphertext. It must match the
        // offsets parseBackup reads.
        val out = ByteArrayOutputStream()
        out.write(MAGIC)
        // OutputStream.write(Int) writes only the low byte, so this is exactly one byte.
        out.write(FORMAT_VERSION.toInt())
        out.write(salt)
        out.write(nonce)
        out.write(ciphertextAndTag)
        return out.toByteArray()
    }

    // MARK: - Parse backup (decrypt header + payload)

    fun parseBackup(inputStream: InputStream, password: String): BackupPreview {
        // The whole stream is read into memory, and it is not closed here, so the caller keeps
        // ownership of it.
        val data = inputStream.readBytes()
        // The minimum is 5 + 1 + 32 + 12 = 50 bytes, which covers the header alone.
        require(data.size >= MAGIC.size + 1 + SALT_SIZE + NONCE_SIZE) { "File too small to be a valid backup" }

        val magicMatch = data.copyOfRange(0, MAGIC.size).contentEquals(MAGIC)
        require(magicMatch) { "Not a valid .mgbak file" }

        // Offset 6 equals MAGIC.size + 1, skipping the magic and the version byte. The salt spans
        // bytes 6 to 37, the nonce 38 to 49, and everything from 50 on is ciphertext plus tag.
        val salt = data.copyOfRange(6, 6 + SALT_SIZE)
        val nonce = data.copyOfRange(6 + SALT_SIZE, 6 + SALT_SIZE + NONCE_SIZE)
        val ciphertext = data.copyOfRange(6 + SALT_SIZE + NONCE_SIZE, data.size)

        val key = deriveKey(password, salt)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, nonce))
        // If the password is wrong or any byte was altered, the tag check fails and doFinal
        // throws. The exception reaches the caller before any restore step runs.
        val jsonBytes = cipher.doFinal(ciphertext)

        val payload = gson.fromJson(String(jsonBytes, Charsets.UTF_8), BackupPayload::class.java)
        return BackupPreview(
            contactCount = payload.sections.contacts?.size ?: 0,
            hasSeedPhrase = payload.sections.seedPhrase != null,
            hasSettings = payload.sections.settings != null,
            createdAt = payload.createdAt,
            payload = payload,
        )
    }

    // MARK: - Restore backup

    suspend fun restoreBackup(preview: BackupPreview): RestoreResult {
        // These counters are updated inside the transaction lambda and reported after it.
        var imported = 0
        var skipped = 0

        // Contact and alias writes share one Room transaction, so an exception inside it rolls
        // them all back. The seed phrase and settings are written after it, outside the
        // transaction.
        database.withTransaction {
            val activeServerId = serverDao.getActiveServer()?.id ?: "default"

            // Contacts — skip duplicates
            preview.payload.sections.contacts?.forEach { item ->
                val existing = contactDao.getAllByPublicKey(item.publicKey).firstOrNull()
                if (existing != null) {
                    skipped++
                } else {
                    // The new row gets a random id, the active server, and the current time. The
                    // backed-up addedAt is not used.
                    val entity = ContactEntity(
                        id = UUID.randomUUID().toString(),
                        serverId = activeServerId,
                        name = item.baseName ?: item.name,
                        publicKey = item.publicKey,
                        createdAt = Date(),
                        updatedAt = Date(),
                    )
                    contactDao.upsert(entity)
                    imported++
                }
                // Alias — skip if already set
                item.alias?.let { alias ->
                    val existingAlias = aliasDao.get(item.publicKey)
                    if (existingAlias == null) {
                        aliasDao.upsert(ContactAliasEntity(item.publicKey, alias.take(200)))
                    }
                }
            }
        }

        // Seed phrase
        val seedRestored = preview.payload.sections.seedPhrase?.also { phrase ->
            keychainManager.saveSeedPhrase(phrase)
        } != null

        // Settings — ICE transport policy is only applied if no managed policy sets it
        val settingsRestored = preview.payload.sections.settings != null
        // settingsRestored is true whenever the section is present, even if it is empty. Unknown
        // keys are ignored. For expert_mode, only "true" or "false" parse, and any other value
        // becomes false.
        preview.payload.sections.settings?.forEach { (key, value) ->
            when (key) {
                "expert_mode" -> userPreferences.setExpertMode(value.toBooleanStrictOrNull() ?: false)
                "ice_transport_policy" -> {
                    // A policy set by the managed policy takes precedence, so the backed-up value
                    // is saved only when the managed field is null.
                    val managed = managedPolicyDao.get()?.iceTransportPolicy
                    if (managed == null) userPreferences.saveIceTransportPolicy(value)
                }
            }
        }

        return RestoreResult(
            contactsImported = imported,
            contactsSkipped = skipped,
            seedPhraseRestored = seedRestored,
            settingsRestored = settingsRestored,
        )
    }

    // MARK: - Helpers

    private fun buildSettingsMap(): Map<String, String> = buildMap {
        // Only non-null preferences are stored, all of them as strings, so a map with no entries
        // is possible.
        userPreferences.isExpertMode()?.let { put("expert_mode", it.toString()) }
        userPreferences.getIceTransportPolicy()?.let { put("ice_transport_policy", it) }
    }

    /**
     * PBKDF2 with HMAC-SHA256 turns the password and salt into 256 bits of key material, which is
     * used directly as the AES key. The same password and salt always give the same key.
     */
    private fun deriveKey(password: String, salt: ByteArray): SecretKey {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, KEY_SIZE_BITS)
        val keyBytes = factory.generateSecret(spec).encoded
        return SecretKeySpec(keyBytes, "AES")
    }

    /**
     * A new formatter is built on each call, so no formatter state is shared between callers.
     */
    private fun isoDateFormat(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
}
