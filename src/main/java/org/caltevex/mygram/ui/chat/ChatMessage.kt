/*
 * Holds one chat message, works out whether its attachment is an image or a video from the MIME
 * type or the file extension, and converts part of its fields to and from org.json. toJson writes
 * missing optional values as empty strings or zero, and fromJson turns those back into null. So an
 * empty text or a zero time cannot be told apart from a missing one after a round trip. Attachment
 * fields are neither written nor read, so they come back as their defaults: image URI and bitmap,
 * file status, progress, id, URL, path, MIME type, file name, and reply preview and sender name.
 */
package org.caltevex.mygram.ui.chat

import android.graphics.Bitmap
import android.net.Uri
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class ChatMessage(
    val id: String,
    val type: Int,
    val senderName: String,
    val isSelf: Boolean,
    val timestamp: Long,
    val chatId: String = "",
    val text: String? = null,
    val imageUri: Uri? = null,
    val imageBitmap: Bitmap? = null,
    val isEncrypted: Boolean = false,
    val senderPublicKey: String = "",
    val fileStatus: FileStatus = FileStatus.NONE,
    val fileProgress: Int = 0,
    val fileId: String? = null,
    val fileUrl: String? = null,
    val localFilePath: String? = null,
    val mimeType: String? = null,
    val fileName: String? = null,
    val replyToId: String? = null,
    val replyToPreview: String? = null,
    val replyToSenderName: String? = null,  // Кому отвечаем
    val serverMessageId: String? = null,  // Серверный messageId
    val messageStatus: MessageStatus = MessageStatus.SENT,  // Статус
    val audioDuration: Int? = null,  // Длительность голосового
    val audioWaveform: List<Float>? = null,  // Данные для waveform визуализации
    val audioUrl: String? = null,  // URL аудиофайла на сервере
    val editedAt: Long? = null,  // editedAt timestamp для редактированных сообщений
    val deletedAt: Long? = null,  // deletedAt timestamp для удалённых сообщений
    val deletedByName: String? = null  // Кто удалил сообщение
) {
    /**
     * A MIME type starting with "image/" decides at once. Otherwise the extension of fileName, or
     * of localFilePath when fileName is null, is checked without regard to case. So "PHOTO.JPG"
     * with mimeType "application/octet-stream" counts as an image.
     */
    val isImage: Boolean get() {
        if (mimeType?.startsWith("image/") == true) return true
        val name = (fileName ?: localFilePath ?: "").lowercase()
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
            || name.endsWith(".gif") || name.endsWith(".webp")
            || name.endsWith(".heic") || name.endsWith(".heif")
    }
    
    val isVoiceMessage: Boolean get() = type == 5  // Голосовое сообщение
    
    val isCallMessage: Boolean get() = type == 4  // Звонок
    
    /**
     * Works like isImage but is checked on its own, so mimeType "video/mp4" with fileName "a.jpg"
     * makes both isVideo and isImage true.
     */
    val isVideo: Boolean get() {
        if (mimeType?.startsWith("video/") == true) return true
        val name = (fileName ?: localFilePath ?: "").lowercase()
        return name.endsWith(".mp4") || name.endsWith(".mov") || name.endsWith(".m4v")
            || name.endsWith(".avi") || name.endsWith(".webm") || name.endsWith(".mkv")
    }

    /**
     * Any explicit type other than the generic octet-stream is returned unchanged. Otherwise the
     * extension picks a type, so "clip.MOV" with mimeType "application/octet-stream" gives
     * "video/quicktime". An unknown extension falls back to mimeType, or to octet-stream when
     * mimeType is null.
     */
    fun effectiveMimeType(): String {
        if (mimeType != null && mimeType != "application/octet-stream") return mimeType
        val name = (fileName ?: localFilePath ?: "").lowercase()
        return when {
            name.endsWith(".jpg") || name.endsWith(".jpeg") -> "image/jpeg"
            name.endsWith(".png") -> "image/png"
            name.endsWith(".gif") -> "image/gif"
            name.endsWith(".webp") -> "image/webp"
            name.endsWith(".heic") -> "image/heic"
            name.endsWith(".heif") -> "image/heif"
            name.endsWith(".mp4") -> "video/mp4"
            name.endsWith(".mov") -> "video/quicktime"
            name.endsWith(".m4v") -> "video/x-m4v"
            name.endsWith(".avi") -> "video/x-msvideo"
            name.endsWith(".webm") -> "video/webm"
            name.endsWith(".mkv") -> "video/x-matroska"
            name.endsWith(".pdf") -> "application/pdf"
            name.endsWith(".txt") -> "text/plain"
            else -> mimeType ?: "application/octet-stream"
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        // Nulls are written as "" or 0, so every key except audioWaveform is always present in the
        // output.
        val json = JSONObject()
        json.put("id", id)
        json.put("type", type)
        json.put("senderName", senderName)
        json.put("isSelf", isSelf)
        json.put("timestamp", timestamp)
        json.put("chatId", chatId)
        json.put("text", text ?: "")
        json.put("isEncrypted", isEncrypted)
        json.put("senderPublicKey", senderPublicKey)
        json.put("replyToId", replyToId ?: "")
        json.put("serverMessageId", serverMessageId ?: "")
        json.put("messageStatus", messageStatus.name)
        json.put("editedAt", editedAt ?: 0L)
        json.put("deletedAt", deletedAt ?: 0L)
        json.put("deletedByName", deletedByName ?: "")
        // Voice message data
        json.put("audioDuration", audioDuration ?: 0)
        // The waveform key is left out when the list is null; each Float is widened to Double here
        // and narrowed back in fromJson.
        if (audioWaveform != null) {
            val waveformArray = JSONArray()
            audioWaveform.forEach { float -> waveformArray.put(float.toDouble()) }
            json.put("audioWaveform", waveformArray)
        }
        json.put("audioUrl", audioUrl ?: "")
        return json
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): ChatMessage {
            // optJSONArray gives null for a missing key, which yields a null waveform. An empty
            // array yields an empty list, not null.
            val audioWaveformArray = json.optJSONArray("audioWaveform")
            val waveform = if (audioWaveformArray != null) {
                (0 until audioWaveformArray.length()).map { audioWaveformArray.getDouble(it).toFloat() }
            } else null
            
            // id, type, senderName, isSelf and timestamp are read with get*, which throws
            // JSONException when the key is missing. Every other field uses opt* with a default.
            return ChatMessage(
                id = json.getString("id"),
                type = json.getInt("type"),
                senderName = json.getString("senderName"),
                isSelf = json.getBoolean("isSelf"),
                timestamp = json.getLong("timestamp"),
                chatId = json.optString("chatId", ""),
                text = json.optString("text", "").takeIf { it.isNotEmpty() },
                isEncrypted = json.optBoolean("isEncrypted", false),
                senderPublicKey = json.optString("senderPublicKey", ""),
                replyToId = json.optString("replyToId", "").takeIf { it.isNotEmpty() },
                serverMessageId = json.optString("serverMessageId", "").takeIf { it.isNotEmpty() },
                messageStatus = try { MessageStatus.valueOf(json.optString("messageStatus", "SENT")) } catch (e: Exception) { MessageStatus.SENT },
                editedAt = json.optLong("editedAt", 0L).takeIf { it != 0L },
                deletedAt = json.optLong("deletedAt", 0L).takeIf { it != 0L },
                deletedByName = json.optString("deletedByName", "").takeIf { it.isNotEmpty() },
                audioDuration = json.optInt("audioDuration", 0).takeIf { it != 0 },
                audioWaveform = waveform,
                audioUrl = json.optString("audioUrl", "").takeIf { it.isNotEmpty() }
            )
        }
    }
}
