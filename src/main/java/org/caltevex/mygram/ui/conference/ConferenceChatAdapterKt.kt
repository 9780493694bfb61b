/*
 * Shared view-type codes, the time format and the message text used by both adapter holders.
 */
package org.caltevex.mygram.ui.conference

import org.caltevex.mygram.domain.model.ConferenceMessage
import java.text.SimpleDateFormat
import java.util.Locale

internal const val VIEW_TYPE_RECEIVED = 1

internal const val VIEW_TYPE_SENT = 0

internal val CONF_TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())

/**
 * Media types get an icon plus their caption or a fallback label, so a blank image shows "🖼
 * Изображение". Voice messages ignore their content, and unknown types show the raw content.
 */
internal fun formatConfContent(msg: ConferenceMessage): String = when (msg.messageType) {
    "image" -> "🖼 ${msg.content.ifBlank { "Изображение" }}"
    "video" -> "🎬 ${msg.content.ifBlank { "Видео" }}"
    "file" -> "📎 ${msg.content.ifBlank { "Файл" }}"
    "voice" -> "🎤 Голосовое сообщение"
    else -> msg.content
}
