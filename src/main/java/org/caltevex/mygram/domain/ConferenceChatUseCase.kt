/*
 * Tracks cursor-based paging of conference history per conference UUID. Two maps hold the oldest
 * loaded timestamp and whether older pages may exist. loadHistory resets both maps and fetches the
 * newest page. loadMore sends the stored timestamp as the before cursor, until a short page marks
 * the end. Sending, editing, deleting and file calls pass straight to the repository and never
 * touch paging state.
 */
package org.caltevex.mygram.domain

import android.util.Log

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import org.caltevex.mygram.data.repository.ConferenceChatRepository
import org.caltevex.mygram.domain.model.ConferenceMessage

/**
 * UseCase: сложная бизнес-логика пагинации для группового чата.
 */
@Singleton
class ConferenceChatUseCase @Inject constructor(
    private val repository: ConferenceChatRepository
) {
    companion object {
        private const val TAG = "ConferenceChatUseCase"
        /**
         * PAGE_SIZE is both the requested limit and the threshold below which a page is treated as
         * the last one.
         */
        const val PAGE_SIZE = 50
    }

    // Курсорная пагинация: conferenceUuid → oldest timestamp
    private val oldestTimestampMap = mutableMapOf<String, Long>()
    /**
     * A missing entry means paging is not known to have ended, and it counts as "more available".
     */
    private val hasMoreMap = mutableMapOf<String, Boolean>()

    /** Возможно ли подгрузить ещё сообщения? */
    fun hasMoreMessages(conferenceUuid: String): Boolean {
        // The comparison with false makes an absent entry (null) return true.
        return hasMoreMap[conferenceUuid] != false
    }

    // ===== Загрузка =====

    /**
     * Первоначальная загрузка (latest messages).
     */
    suspend fun loadHistory(conferenceUuid: String): Result<List<ConferenceMessage>> {
        // Dropping the cursor makes the next fetch start from the newest messages, discarding any
        // earlier paging position.
        oldestTimestampMap.remove(conferenceUuid)
        hasMoreMap[conferenceUuid] = true

        return fetchAndUpdatePagination(conferenceUuid, beforeMilli = null)
    }

    /**
     * Подгрузка старых сообщений (Load More).
     */
    suspend fun loadMore(conferenceUuid: String): Result<List<ConferenceMessage>> {
        // Once the end is reached, this returns an empty success without calling the repository.
        if (hasMoreMap[conferenceUuid] == false) {
            return Result.success(emptyList())
        }

        // This is null if no non-empty page has loaded yet, and then the call fetches the newest
        // page again.
        val beforeMilli = oldestTimestampMap[conferenceUuid]
        return fetchAndUpdatePagination(conferenceUuid, beforeMilli)
    }

    private suspend fun fetchAndUpdatePagination(
        conferenceUuid: String,
        beforeMilli: Long?
    ): Result<List<ConferenceMessage>> {
        val result = repository.fetchHistory(
            conferenceUuid = conferenceUuid,
            before = beforeMilli,
            limit = PAGE_SIZE
        )

        // A failed fetch leaves both maps unchanged, so a retry of loadMore uses the same cursor.
        if (result.isSuccess) {
            val messages = result.getOrThrow()
            if (messages.isNotEmpty()) {
                // The cursor is the smallest createdAt in the page, so createdAt values 1000, 900
                // and 950 store 900.
                val oldest = messages.minOf { it.createdAt }
                oldestTimestampMap[conferenceUuid] = oldest
            }
            // A page of 30 ends paging. A full page of 50 keeps it open even if nothing older
            // exists, and the next call then gets 0 rows and ends it.
            if (messages.size < PAGE_SIZE) {
                hasMoreMap[conferenceUuid] = false
            }
            Log.d(TAG, "Loaded ${messages.size} messages for $conferenceUuid")
        }

        return result
    }

    // ===== Отправка / Мутации =====

    suspend fun sendMessage(
        conferenceUuid: String,
        messageType: String,
        content: String,
        replyToId: String? = null,
        fileId: String? = null
    ): Result<ConferenceMessage> = repository.sendMessage(
        conferenceUuid, messageType, content, replyToId, fileId
    )

    suspend fun editMessage(
        conferenceUuid: String,
        messageId: String,
        newContent: String
    ): Result<Unit> = repository.editMessage(conferenceUuid, messageId, newContent)

    suspend fun deleteMessage(
        conferenceUuid: String,
        messageId: String
    ): Result<Unit> = repository.deleteMessage(conferenceUuid, messageId)

    // ===== Файлы =====

    suspend fun uploadFile(
        conferenceUuid: String,
        file: File,
        mimeType: String,
        duration: Int = 0,
        waveformJson: String? = null
    ): Result<String> = repository.uploadFile(conferenceUuid, file, mimeType, duration, waveformJson)

    /**
     * Unlike the other delegates, this returns the repository's string directly, with no
     * suspension or Result wrapper.
     */
    fun buildFileDownloadUrl(conferenceUuid: String, fileId: String): String {
        return repository.buildFileDownloadUrl(conferenceUuid, fileId)
    }
}
