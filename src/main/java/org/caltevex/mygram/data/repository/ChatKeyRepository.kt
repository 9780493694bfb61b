package org.caltevex.mygram.data.repository

import android.util.Base64
import android.util.Log
import java.security.MessageDigest
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.db.dao.ChatKeyDao
import org.caltevex.mygram.data.local.db.entity.ChatKeyEntity

@Singleton
class ChatKeyRepository @Inject constructor(
    private val chatKeyDao: ChatKeyDao,
    private val keychainManager: KeychainManager
) {
    companion object {
        private const val TAG = "ChatKeyRepository"
    }

    // ==========================================
    // ПУБЛИЧНЫЕ МЕТОДЫ
    // ==========================================

    /**
     * Сохранить chat_key для чата.
     * Если такой hash уже есть — обновляет lastUsedAt.
     * Старые ключи для этого чата удаляются.
     */
    suspend fun storeKey(
        serverId: String,
        chatId: String,
        keyBase64: String,
        keyIndex: Int = 0
    ): ChatKeyEntity {
        // Hashing runs first, so a malformed Base64 key throws before any stored key for the chat
        // is deleted.
        val keyHash = computeKeyHash(keyBase64)

        // Дедупликация по hash
        val existing = chatKeyDao.getByKeyHash(keyHash)
        // Dedup is by hash within this serverId/chatId. If the key is stored only under another chat,
        // a new row is added for this chat.
        if (existing != null && existing.serverId == serverId && existing.chatId == chatId) {
            chatKeyDao.updateUsage(existing.id)
            // Удаляем все другие ключи для этого чата кроме найденного
            chatKeyDao.deleteStaleKeys(serverId, chatId, keyHash)
            // Logs only the hash and the first 16 chars of chatId, never the key material.
            Log.d(TAG, "🔐 Key already exists: hash=$keyHash chatId=${chatId.take(16)}...")
            return existing
        }

        // Новый ключ — удаляем все старые ключи для этого чата
        chatKeyDao.deleteAllForChat(serverId, chatId)

        // The id is a fresh random UUID, and createdAt and lastUsedAt start at the same instant.
        val entity = ChatKeyEntity(
            id = UUID.randomUUID().toString(),
            serverId = serverId,
            chatId = chatId,
            keyBase64 = keyBase64,
            keyHash = keyHash,
            keyIndex = keyIndex,
            createdAt = Date(),
            lastUsedAt = Date()
        )
        chatKeyDao.insert(entity)
        Log.d(TAG, "🔐 Stored chat key: hash=$keyHash chatId=${chatId.take(16)}... keyLen=${keyBase64.length}")
        return entity
    }

    /**
     * Получить самый свежий chat_key для чата.
     */
    suspend fun getLatestKey(serverId: String, chatId: String): ChatKeyEntity? {
        return chatKeyDao.getLatestKey(serverId, chatId)
    }

    /**
     * Получить current chat_key для чата (alias для getLatestKey).
     */
    suspend fun getCurrentKeyForChat(serverId: String, chatId: String): ChatKeyEntity? {
        // Reads the same DAO query as getLatestKey, so the two always return the same row.
        return chatKeyDao.getLatestKey(serverId, chatId)
    }

    /**
     * Получить chat_key по hash.
     */
    suspend fun getKeyByHash(keyHash: String): ChatKeyEntity? {
        return chatKeyDao.getByKeyHash(keyHash)
    }

    /**
     * Получить ВСЕ ключи для чата.
     */
    suspend fun getAllKeysForChat(serverId: String, chatId: String): List<ChatKeyEntity> {
        return chatKeyDao.getKeysForChat(serverId, chatId)
    }

    /**
     * Обновить lastUsedAt.
     */
    suspend fun markKeyUsed(id: String) {
        chatKeyDao.updateUsage(id)
    }

    /**
     * Удалить все ключи для чата.
     */
    suspend fun deleteKeysForChat(serverId: String, chatId: String) {
        chatKeyDao.deleteAllForChat(serverId, chatId)
        Log.d(TAG, "🗑️ Deleted chat keys for chatId=${chatId.take(16)}...")
    }

    // ==========================================
    // УТИЛИТЫ
    // ==========================================

    /**
     * Вычислить key_hash: SHA-256 от СЫРЫХ байт ключа → первые 16 байт → hex.
     */
    private fun computeKeyHash(keyBase64: String): String {
        // Hashes the decoded key bytes, not the Base64 text, so the same key with surrounding
        // whitespace or line breaks dedups to one hash.
        val trimmed = keyBase64.trim()
        val keyBytes = Base64.decode(trimmed, Base64.NO_WRAP)
        val md = MessageDigest.getInstance("SHA-256")
        val hashBytes = md.digest(keyBytes)
        // Keeps only the first 16 of the 32 SHA-256 bytes, so the hash is always 32 lowercase hex
        // characters. Changing this breaks lookups of hashes already stored.
        val result = hashBytes.take(16).joinToString("") { "%02x".format(it) }
        Log.d(TAG, "🔑 computeKeyHash: keyLen=${trimmed.length} bytesLen=${keyBytes.size} → $result")
        return result
    }

    // ==========================================
    // МИГРАЦИЯ ИЗ KeychainManager
    // ==========================================

    /**
     * Мигрировать chat_keys из KeychainManager → Room БД.
     * chatIds — пары (chatId, contactPublicKey)
     * для поиска chat_key в KeychainManager.
     */
    suspend fun migrateFromKeychain(serverId: String, chatIds: List<Pair<String, String>>) {
        for ((chatId, contactPublicKey) in chatIds) {
            // Пропускаем если уже есть ключи для этого чата
            val existingKeys = chatKeyDao.getKeysForChat(serverId, chatId)
            // A chat that already has any key is skipped, so running the migration again never
            // overwrites keys stored since.
            if (existingKeys.isNotEmpty()) continue

            val keyBase64 = keychainManager.loadChatKey(contactPublicKey)
            if (keyBase64 != null) {
                // Migrated keys always get ratchetStep 0. Going through storeKey means a key
                // already present by hash is reused rather than inserted again.
                storeKey(serverId, chatId, keyBase64, 0)
                Log.d(TAG, "✅ Migrated chat key for: ${contactPublicKey.take(16)}...")
            }
        }
    }
}
