package org.caltevex.mygram.service

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * EventBus – единый pub/sub мост для событий.
 *
 * Используется как обычная шина событий с SharedFlow.
 */
@Singleton
class EventBus @Inject constructor() {

    /**
     * Все события проходят через одно SharedFlow.
     * extraBufferCapacity = 64: emit() не приостанавливается, пока в буфере есть место.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 64)

    /**
     * Публичный read-only flow для подписчиков.
     */
    val events: SharedFlow<Event> = _events.asSharedFlow()

    /** События чатов: та же шина (ContactChatActivity фильтрует по типу). */
    val chatEvents: SharedFlow<Event> get() = events

    /**
     * Отправить событие (suspend — безопасен для вызова из корутин).
     */
    suspend fun emit(event: Event) {
        // Replay is zero, so subscribers only receive events emitted after they start collecting,
        // and with no subscribers the event is dropped. This call suspends only while the 64-slot
        // buffer is full.
        _events.emit(event)
    }

    /**
     * Неблокирующая версия для вызова из listener-колбеков.
     * Возвращает true если буфер принял событие.
     */
    fun tryEmit(event: Event): Boolean {
        // Returns false instead of suspending when the buffer is full, and that event is not
        // delivered. With no subscribers it returns true and the event is discarded.
        return _events.tryEmit(event)
    }

    /**
     * Sealed-иерархия событий шины.
     */
    sealed class Event {

        // ─── Статусы доставки ────────────────────────────────────────────────

        data class DeliveryStatus(
            val messageId: String,
            val status: String,
        ) : Event()

        // ─── Входящее сообщение в чат ────────────────────────────────────────

        data class ChatMessage(
            val senderPublicKey: String,
            val chatId: String,
            val messageId: String,
        ) : Event()

        // ─── Изменение сообщения ──────────────
        data class ChatMessageUpdate(
            val messageId: String,
            val chatId: String,
            val action: String,
            val data: String,
        ) : Event()

        // ─── Файл в чате ──────────────
        data class ChatFile(
            val senderPublicKey: String,
            val chatId: String,
            val messageId: String,
            val fileId: String,
            val fileUrl: String,
        ) : Event()

        // ─── Сообщение конференции ──────────────────
        data class ConferenceMessage(
            val conferenceUuid: String,
            val messageId: String,
            val senderPublicKey: String,
        ) : Event()
    }
}
