/*
 * Moves chat attachments and voice recordings between the device and the configured server,
 * encrypting them with a per-chat AES-GCM key when one is given. Uploads read the bytes and
 * enforce the size cap. With a key they encrypt both the data and a metadata JSON; without one
 * they attach the metadata as plaintext. Either way the result is posted as a multipart form
 * through the signed API service. Downloads first check the chat_files cache directory, then fetch
 * with the shared OkHttp client, save the body under an ".encrypted" name and decrypt it into a
 * named file. Each transfer is a cold Flow of FileTransferStatus that emits progress percentages
 * and ends with one Success or Error after at most three attempts.
 */
package org.caltevex.mygram.service

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.domain.CryptoManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Several members are internal rather than private, and the step objects created in the upload and
 * download flows receive this instance as this@FileService on every call.
 */
@Singleton
class FileService @Inject constructor(
    internal val context: Context,
    internal val signedApiService: SignedApiService,
    internal val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager,
    private val userPreferences: UserPreferences
) {
    companion object {
        private const val TAG = "FileService"
        /**
         * 50 * 1024 * 1024 = 52,428,800 bytes. Uploads compare it with the provider's declared
         * size before reading and with the actual byte count after reading.
         */
        private const val MAX_FILE_SIZE = 50 * 1024 * 1024 // 50 MB

        // Константы для encryption
        private const val GCM_NONCE_LENGTH = 12
        /**
         * GCMParameterSpec takes the tag length in bits, so each ciphertext gains 16 tag bytes. An
         * encrypted payload is therefore input + 12 nonce + 16 tag bytes long.
         */
        private const val GCM_TAG_LENGTH = 128  // 16 bytes

        // Retry конфигурация
        private const val MAX_RETRIES = 3
        /**
         * The pause is fixed, with no backoff. Three attempts allow at most two waits, so about 4
         * s of waiting in total.
         */
        private const val RETRY_DELAY_MS = 2000L

        /**
         * Извлекает fileId из полного URL или возвращает как есть, если это уже fileId
         */
        fun normalizeFileId(fileId: String): String {
            if (fileId.startsWith("http://") || fileId.startsWith("https://")) {
                return fileId.substringAfterLast("/").substringBefore("?")
            }
            // Anything without an http or https scheme, such as "abc123", is returned unchanged.
            return fileId
        }
    }

    /**
     * Every timeout is 60 seconds. This one client serves the download requests and is also handed
     * to performSignedMultipartRequest for uploads.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .build()

    private fun getServerUrl(): String? {
        // Returns null when the preference is missing, the JSON is malformed, or pushServerUrl is
        // absent or blank. Upload callers turn that null into a "Server not configured" exception,
        // which then goes through the retry path.
        val configJson = userPreferences.getServerConfigJson() ?: return null
        return try {
            val config = JSONObject(configJson)
            config.optString("pushServerUrl", "").ifBlank { null }
        } catch (e: Exception) {
            null
        }
    }

    // ===== UPLOAD FILE (with retry) =====

    fun uploadFile(
        uri: Uri,
        recipientPublicKey: String,
        chatId: String,
        chatKey: String?
    ): Flow<FileTransferStatus> = flow {
        // Every attempt starts from the beginning, so the file is read again and a fresh nonce is
        // generated. Each return@flow inside the loop ends the whole flow, not just the current
        // attempt.
        for (attempt in 1..MAX_RETRIES) {
            Log.d(TAG, "📤 Upload attempt $attempt")

            try {
                // Progress 0 is emitted at the start of every attempt, so after a failed attempt a
                // collector sees the percentage drop back to 0.
                emit(FileTransferStatus.Progress(0))

                // 1. Проверяем сервер
                val serverUrl = getServerUrl() ?: throw Exception("Server not configured")
                // The loaded key pair is discarded; the call only confirms that one exists. A
                // missing pair throws and is retried like any other exception.
                keychainManager.loadKeyPair() ?: throw Exception("Keys not found")

                // Knowing the declared size lets an oversized file be rejected before its bytes
                // are read into memory. This is null when the provider reports no size, and then
                // only the check after reading applies.
                val declaredSize = withContext(Dispatchers.IO) { queryUriSize(uri) }
                if (declaredSize != null && declaredSize > MAX_FILE_SIZE) {
                    emit(fileTooLarge(declaredSize))
                    // Size errors are emitted with canRetry = false and end the flow immediately,
                    // without using the remaining attempts.
                    return@flow
                }

                // Runs the read step on the IO dispatcher and destructures its result into the
                // bytes, the display name and the MIME type.
                val (fileData, fileName, mimeType) = withContext(Dispatchers.IO) {
                    ReadUploadFileStep(this@FileService, uri)()
                }

                // 3. Проверяем размер
                if (fileData.size > MAX_FILE_SIZE) {
                    // Repeats the check on the real byte count, because the declared size may be
                    // missing or may not match the stream.
                    emit(fileTooLarge(fileData.size.toLong()))
                    return@flow
                }

                emit(FileTransferStatus.Progress(10))

                // 4. Подготовка данных
                val hasE2EE = chatKey != null && chatKey.isNotEmpty()

                // These vals are declared without values and assigned exactly once in each branch
                // below, which Kotlin's definite-assignment rules require before they are used.
                val uploadData: ByteArray
                val keyHash: String?
                val fileMetaCipher: String?
                val fileMetaPlain: String?

                if (hasE2EE) {
                    // E2EE режим
                    uploadData = encryptData(fileData, chatKey!!)
                    // The metadata records the plaintext size, so a 100-byte file is described as
                    // 100 even though 128 encrypted bytes are uploaded.
                    val meta = JSONObject().apply {
                        put("name", fileName)
                        put("size", fileData.size)
                        put("mimeType", mimeType)
                    }
                    // The metadata gets its own random nonce, separate from the one used for the
                    // file data.
                    fileMetaCipher = encryptText(meta.toString(), chatKey)
                    // uploadMultipartFile sends key_hash and file_meta_cipher only when both are
                    // non-null, which is true only in this branch.
                    keyHash = computeKeyHash(chatKey)
                    fileMetaPlain = null
                } else {
                    // Обычный режим
                    uploadData = fileData
                    keyHash = null
                    fileMetaCipher = null
                    val meta = JSONObject().apply {
                        put("name", fileName)
                        put("size", fileData.size)
                        put("mimeType", mimeType)
                    }
                    // Without a chat key the metadata is sent as the plain JSON string in the
                    // file_meta_plain field.
                    fileMetaPlain = meta.toString()
                }

                emit(FileTransferStatus.Progress(30))

                // 5. Используем multipart endpoint для передачи больших файлов
                val url = "$serverUrl/api/v1/chat/file/upload"
                // Unix time in seconds, recomputed on every attempt and sent as the timestamp form
                // field.
                val timestamp = System.currentTimeMillis() / 1000

                // Passes every prepared value to the upload step on the IO dispatcher. Its Result
                // holds the response body on success or the cause on failure.
                val multipartResult = withContext(Dispatchers.IO) {
                    UploadFileStep(this@FileService, url, uploadData, fileName, mimeType, recipientPublicKey, chatId,
                        keyHash, fileMetaCipher, fileMetaPlain, timestamp)()
                }

                emit(FileTransferStatus.Progress(90))

                if (multipartResult.isSuccess) {
                    val responseBody = multipartResult.getOrThrow()
                    // If the body is not valid JSON this throws and the catch below retries. If
                    // file_url is missing, Success carries an empty string.
                    val response = JSONObject(responseBody)
                    val fileUrl = response.optString("file_url", "")

                    emit(FileTransferStatus.Progress(100))
                    emit(FileTransferStatus.Success(fileUrl = fileUrl))
                    return@flow
                } else {
                    Log.e(TAG, "❌ Upload failed (attempt $attempt): ${multipartResult.exceptionOrNull()?.message}")

                    // A failed Result uses up an attempt. Only on the third failure is an Error
                    // emitted, and it carries canRetry = true.
                    if (attempt >= MAX_RETRIES) {
                        emit(FileTransferStatus.Error(
                            multipartResult.exceptionOrNull()?.message ?: "Upload failed",
                            canRetry = true
                        ))
                        return@flow
                    }

                    // Фиксированная пауза перед следующей попыткой
                    kotlinx.coroutines.delay(RETRY_DELAY_MS)
                }

            } catch (e: Exception) {
                // Any exception in this attempt, including the read and encryption steps, follows
                // the same rule: wait and retry, or emit Error on the last attempt.
                Log.e(TAG, "❌ Exception during upload (attempt $attempt)", e)
                if (attempt >= MAX_RETRIES) {
                    emit(FileTransferStatus.Error(e.message ?: "Upload failed", canRetry = true))
                    return@flow
                }
                kotlinx.coroutines.delay(RETRY_DELAY_MS)
            }
        }
    }

    // ===== VOICE UPLOAD =====

    /**
     * Загружает голосовое сообщение с метаданными (duration, waveform)
     */
    fun uploadVoiceFile(
        filePath: String,
        duration: Int,
        waveform: List<Float>,
        recipientPublicKey: String,
        chatId: String,
        chatKey: String?,
        replyToId: String? = null
    ): Flow<FileTransferStatus> = flow {
        // Follows the same steps and retry rules as uploadFile, but reads a local path, uses a
        // fixed MIME type, adds duration and waveform to the metadata, and forwards an optional
        // replyToId.
        for (attempt in 1..MAX_RETRIES) {
            Log.d(TAG, "🎙️ Voice upload attempt $attempt")

            try {
                emit(FileTransferStatus.Progress(0))

                val serverUrl = getServerUrl() ?: throw Exception("Server not configured")
                keychainManager.loadKeyPair() ?: throw Exception("Keys not found")

                val file = File(filePath)
                // A missing path throws and is retried, so after three attempts it ends as an
                // Error with canRetry = true.
                if (!file.exists()) throw Exception("Voice file not found: $filePath")

                val fileData = withContext(Dispatchers.IO) {
                    ReadVoiceFileStep(file)()
                }
                val fileName = file.name
                val mimeType = "audio/mp4"

                if (fileData.size > MAX_FILE_SIZE) {
                    // This is the only size check in the voice flow, since a local path has no
                    // provider-declared size. Its message also leaves out the sizes that
                    // fileTooLarge would report.
                    emit(FileTransferStatus.Error("Файл слишком большой", canRetry = false))
                    return@flow
                }

                emit(FileTransferStatus.Progress(10))

                val hasE2EE = chatKey != null && chatKey.isNotEmpty()

                val uploadData: ByteArray
                val keyHash: String?
                val fileMetaCipher: String?
                val fileMetaPlain: String?

                // Формируем waveform как JSON array
                val waveformArray = JSONArray()
                // Each Float is widened to Double before being added. The array is built once and
                // shared by both metadata branches.
                waveform.forEach { waveformArray.put(it.toDouble()) }

                if (hasE2EE) {
                    uploadData = encryptData(fileData, chatKey!!)
                    val meta = JSONObject().apply {
                        put("name", fileName)
                        put("size", fileData.size)
                        put("mimeType", mimeType)
                        put("duration", duration)
                        put("waveform", waveformArray)
                    }
                    fileMetaCipher = encryptText(meta.toString(), chatKey)
                    keyHash = computeKeyHash(chatKey)
                    fileMetaPlain = null
                } else {
                    uploadData = fileData
                    keyHash = null
                    fileMetaCipher = null
                    val meta = JSONObject().apply {
                        put("name", fileName)
                        put("size", fileData.size)
                        put("mimeType", mimeType)
                        put("duration", duration)
                        put("waveform", waveformArray)
                    }
                    fileMetaPlain = meta.toString()
                }

                emit(FileTransferStatus.Progress(30))

                val url = "$serverUrl/api/v1/chat/file/upload"
                val timestamp = System.currentTimeMillis() / 1000

                val multipartResult = withContext(Dispatchers.IO) {
                    // Same arguments as the file upload, plus replyToId. uploadMultipartFile adds
                    // reply_to_id only when that value is non-empty.
                    UploadVoiceFileStep(this@FileService, url, uploadData, fileName, mimeType, recipientPublicKey, chatId,
                        keyHash, fileMetaCipher, fileMetaPlain, timestamp, replyToId)()
                }

                emit(FileTransferStatus.Progress(90))

                if (multipartResult.isSuccess) {
                    val responseBody = multipartResult.getOrThrow()
                    val response = JSONObject(responseBody)
                    val fileUrl = response.optString("file_url", "")

                    emit(FileTransferStatus.Progress(100))
                    emit(FileTransferStatus.Success(fileUrl = fileUrl))
                    return@flow
                } else {
                    Log.e(TAG, "❌ Voice upload failed (attempt $attempt): ${multipartResult.exceptionOrNull()?.message}")

                    if (attempt >= MAX_RETRIES) {
                        emit(FileTransferStatus.Error(
                            multipartResult.exceptionOrNull()?.message ?: "Upload failed",
                            canRetry = true
                        ))
                        return@flow
                    }
                    kotlinx.coroutines.delay(RETRY_DELAY_MS)
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Exception during voice upload (attempt $attempt)", e)
                if (attempt >= MAX_RETRIES) {
                    emit(FileTransferStatus.Error(e.message ?: "Upload failed", canRetry = true))
                    return@flow
                }
                kotlinx.coroutines.delay(RETRY_DELAY_MS)
            }
        }
    }

    // ===== DOWNLOAD FILE (with retry) =====

    fun downloadFile(
        fileUrl: String,
        fileId: String,
        chatKey: String?,
        fileMetaCipher: String?
    ): Flow<FileTransferStatus> = flow {
        // Uses the same three-attempt loop as the uploads. A cache hit or a successful decryption
        // ends the flow early.
        for (attempt in 1..MAX_RETRIES) {
            Log.d(TAG, "📥 Download attempt $attempt")

            try {
                emit(FileTransferStatus.Progress(0))

                // Нормализуем fileId - на случай если передан полный URL
                val normalizedFileId = normalizeFileId(fileId)
                Log.d(TAG, "📥 Downloading: $normalizedFileId")

                // 1. Проверяем локальный кеш
                val cacheDir = File(context.cacheDir, "chat_files")
                // Creates the directory if needed; whether mkdirs succeeds is not checked here.
                if (!cacheDir.exists()) cacheDir.mkdirs()

                // Matches any file whose name starts with the id. With a chat key, ".encrypted"
                // leftovers are skipped, so only decrypted output counts. Without a key the
                // ".encrypted" file is itself the final result, so it matches. Example: for id
                // "abc" with files "abc.encrypted.pdf" and "abc_report.pdf", a keyed lookup
                // returns "abc_report.pdf".
                val cachedFile = cacheDir.listFiles { file ->
                    file.name.startsWith(normalizedFileId) &&
                        (chatKey.isNullOrEmpty() || !file.name.startsWith("$normalizedFileId.encrypted"))
                }?.firstOrNull()

                // A cache hit skips the network entirely and returns the cached path.
                if (cachedFile != null && cachedFile.exists()) {
                    Log.d(TAG, "📁 Found cached file: ${cachedFile.name}")
                    emit(FileTransferStatus.Progress(100))
                    emit(FileTransferStatus.Success(localPath = cachedFile.absolutePath))
                    return@flow
                }

                emit(FileTransferStatus.Progress(10))

                // 3. Скачиваем encrypted файл
                val request = Request.Builder().url(fileUrl).build()

                // Reads the whole body into memory. A non-2xx status throws with the code and a
                // null body throws "No data"; both are retried.
                val responseBody = withContext(Dispatchers.IO) {
                    httpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            throw Exception("Download failed: ${response.code}")
                        }
                        response.body?.bytes() ?: throw Exception("No data")
                    }
                }

                val encryptedSize = responseBody.size
                Log.d(TAG, "📥 Downloaded encrypted file: $encryptedSize bytes")

                emit(FileTransferStatus.Progress(50))

                // 4. Сохраняем encrypted файл для расшифровки
                val extension = getExtensionFromMeta(fileMetaCipher, chatKey)
                // The extension comes from the decrypted metadata, so a name of "report.pdf" gives
                // "abc.encrypted.pdf". When there is no key, no metadata, or a decryption failure,
                // the name is plain "abc.encrypted".
                val encryptedFileName = if (extension != null) "${normalizedFileId}.encrypted.${extension}" else "${normalizedFileId}.encrypted"
                val encryptedFile = File(cacheDir, encryptedFileName)
                
                withContext(Dispatchers.IO) {
                    // Overwrites any earlier file with the same name.
                    FileOutputStream(encryptedFile).use { it.write(responseBody) }
                }

                // 5. Расшифровываем
                val decryptedFile: File
                
                // Only the chat key decides whether to decrypt. Without metadata, metaObj is empty
                // and the name falls back to the file id, but metadata that fails to decrypt
                // throws here and the attempt is retried.
                if (!chatKey.isNullOrEmpty()) {
                    Log.d(TAG, "🔓 Decrypting with chat key")
                    Log.d(TAG, "🔓 fileMetaCipher: ${fileMetaCipher?.take(30)}...")
                    
                    // Расшифровываем meta (если есть) для получения имени файла
                    val metaObj = fileMetaCipher?.takeIf { it.isNotEmpty() }?.let { JSONObject(decryptText(it, chatKey)) } ?: JSONObject()
                    // baseFileName keeps only the last path component of the stored name, and
                    // falls back to the file id if nothing usable is left.
                    val originalName = baseFileName(metaObj.optString("name", normalizedFileId), normalizedFileId)
                    val mimeType = metaObj.optString("mime", "")

                    // Формируем имя файла с расширением
                    // если имя файла уже содержит точку — не добавляем MIME-расширение повторно
                    val originalExt = if (originalName.contains(".")) {
                        originalName.substringAfterLast(".")
                    } else {
                        // Used only when the name has no dot. An unknown or empty MIME type gives
                        // "bin".
                        MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
                    }

                    // Examples for id "abc": "report.pdf" becomes "abc_report.pdf", while "voice"
                    // with a MIME type that maps to png becomes "abc.png". Either way the name
                    // starts with the id, so the cache lookup above finds it next time.
                    val decryptedFileName = if (originalName.contains(".")) {
                        "${normalizedFileId}_${originalName}" // уже содержит расширение
                    } else {
                        "${normalizedFileId}.${originalExt}"
                    }

                    // Расшифровываем данные
                    decryptedFile = File(cacheDir, decryptedFileName)
                    try {
                        withContext(Dispatchers.IO) {
                            // Runs the decrypt step on the IO dispatcher, reading encryptedFile
                            // and writing decryptedFile with the chat key.
                            DecryptDownloadedFileStep(this@FileService, encryptedFile, decryptedFile, chatKey)()
                        }
                        
                        // Удаляем encrypted файл после успешной расшифровки
                        encryptedFile.delete()
                        Log.d(TAG, "✅ File decrypted: ${decryptedFile.absolutePath} (${decryptedFile.length()} bytes)")
                    } catch (e: Exception) {
                        Log.e(TAG, "❌ Decryption failed: ${e.message}")
                        // Если расшифровка не удалась, удаляем файлы и сообщаем об ошибке
                        encryptedFile.delete()
                        // Both files are removed so that the prefix-based cache check cannot
                        // return a partial result on the next attempt. Rethrowing sends control to
                        // the outer retry.
                        decryptedFile.delete()
                        throw e
                    }
                } else {
                    Log.d(TAG, "🔓 No meta/key: fileMetaCipher=${fileMetaCipher != null}, chatKey=${chatKey != null}")
                    // Without a key, the downloaded bytes are returned exactly as received, still
                    // under the ".encrypted" name.
                    decryptedFile = encryptedFile
                }

                emit(FileTransferStatus.Progress(100))
                emit(FileTransferStatus.Success(localPath = decryptedFile.absolutePath))
                return@flow

            } catch (e: Exception) {
                Log.e(TAG, "❌ Exception during download (attempt $attempt)", e)
                if (attempt >= MAX_RETRIES) {
                    emit(FileTransferStatus.Error(e.message ?: "Download failed", canRetry = true))
                    return@flow
                }
                kotlinx.coroutines.delay(RETRY_DELAY_MS)
            }
        }
    }

    /**
     * Расшифровывает файл AES-GCM (nonce в начале файла) и записывает результат в targetFile
     */
    internal fun decryptFileInPlace(sourceFile: File, targetFile: File, keyBase64: String) {
        // The key must decode to 16, 24 or 32 bytes; any other length makes cipher.init throw.
        val key = Base64.decode(keyBase64, Base64.NO_WRAP)
        val keySpec = SecretKeySpec(key, "AES")
        
        val encryptedData = sourceFile.readBytes()
        // Input shorter than 12 bytes is rejected here. Input of 12 to 27 bytes passes this check
        // but fails in doFinal, because it has no complete 16-byte tag.
        if (encryptedData.size < GCM_NONCE_LENGTH) {
            throw Exception("File too small to contain nonce")
        }
        
        // The layout matches encryptData: the first 12 bytes are the nonce and the rest is
        // ciphertext followed by the tag.
        val nonce = encryptedData.sliceArray(0 until GCM_NONCE_LENGTH)
        val ciphertext = encryptedData.sliceArray(GCM_NONCE_LENGTH until encryptedData.size)
        
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, nonce)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, spec)
        
        // doFinal checks the tag and throws AEADBadTagException for a wrong key or altered bytes,
        // so nothing is written to targetFile in that case.
        val decryptedData = cipher.doFinal(ciphertext)
        // The whole file is decrypted in memory and written in one go, only after verification
        // succeeds.
        targetFile.writeBytes(decryptedData)
        
        Log.d(TAG, "✅ File decrypted: ${sourceFile.length()} -> ${targetFile.length()} bytes")
    }

    // ===== LOCAL FILE ACCESS =====

    fun getLocalFilePath(fileId: String): String? {
        val normalizedFileId = normalizeFileId(fileId)
        val cacheDir = File(context.cacheDir, "chat_files")
        // Returns null without creating the directory when nothing has been cached yet.
        if (!cacheDir.exists()) return null

        // Unlike downloadFile, this lookup has no key-based filter, so it can return an
        // ".encrypted" file.
        val cachedFile = cacheDir.listFiles { file ->
            file.name.startsWith(normalizedFileId)
        }?.firstOrNull()

        return cachedFile?.absolutePath
    }

    fun isFileAccessible(pathOrUri: String): Boolean {
        return try {
            // A content URI is opened to prove it is readable, and the stream is closed at once. A
            // null stream or any exception, such as a revoked permission, gives false.
            if (pathOrUri.startsWith("content://")) {
                val uri = Uri.parse(pathOrUri)
                context.contentResolver.openInputStream(uri)?.use { true } ?: false
            } else {
                File(pathOrUri).exists()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The name is "file" when the provider returns no cursor or has no DISPLAY_NAME column. The
     * MIME type defaults to application/octet-stream.
     */
    fun resolveUriMetadata(uri: Uri): Pair<String, String> {
        val contentResolver = context.contentResolver

        val fileName = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            if (nameIndex >= 0) cursor.getString(nameIndex) else "file"
        } ?: "file"

        val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"
        return fileName to mimeType
    }

    // ===== HELPERS =====

    private data class UploadData(
        val fileData: ByteArray,
        val keyHash: String?,
        val fileMetaCipher: String?,
        val fileMetaPlain: String?
    )

    /**
     * Uses the same name and MIME defaults as resolveUriMetadata, then reads the entire stream
     * into memory. A null stream throws "Cannot open file".
     */
    internal fun readFileFromUri(uri: Uri): Triple<ByteArray, String, String> {
        val contentResolver = context.contentResolver

        val fileName = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            if (nameIndex >= 0) cursor.getString(nameIndex) else "file"
        } ?: "file"

        val mimeType = contentResolver.getType(uri) ?: "application/octet-stream"

        val fileData = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw Exception("Cannot open file")

        return Triple(fileData, fileName, mimeType)
    }

    /**
     * Example: 60,000,000 bytes / 1,048,576 ≈ 57.22, which is reported against the 50 MB maximum.
     * canRetry is false because a retry would see the same size.
     */
    private fun fileTooLarge(size: Long) = FileTransferStatus.Error(
        "Файл слишком большой: %.2f MB (максимум: %d MB)".format(size / (1024.0 * 1024.0), MAX_FILE_SIZE / (1024 * 1024)), canRetry = false)

    /**
     * Returns null when there is no cursor, no SIZE column, no row, or a null value, which lets
     * the caller skip the early check.
     */
    private fun queryUriSize(uri: Uri): Long? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            val idx = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (idx >= 0 && cursor.moveToFirst() && !cursor.isNull(idx)) cursor.getLong(idx) else null
        }

    /**
     * Example: ("abc", "pdf") writes cache/chat_files/abc.pdf, replacing any file of that name.
     */
    private fun saveFileLocally(fileId: String, data: ByteArray, extension: String?): File {
        val cacheDir = File(context.cacheDir, "chat_files")
        if (!cacheDir.exists()) cacheDir.mkdirs()

        val fileName = if (extension != null) "$fileId.$extension" else fileId
        val file = File(cacheDir, fileName)

        FileOutputStream(file).use { it.write(data) }

        Log.d(TAG, "✅ File saved: ${file.absolutePath}")
        return file
    }

    /**
     * Оставляет от имени из метаданных только последний компонент пути
     */
    private fun baseFileName(name: String, fallback: String): String {
        // Both slash styles are stripped: "../docs\\a.txt" becomes "a.txt". An empty result, ".",
        // or ".." is replaced by the fallback, so "dir/" gives the fallback.
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base.isEmpty() || base == "." || base == "..") fallback else base
    }

    internal fun getExtensionFromMeta(fileMetaCipher: String?, chatKey: String?): String? {
        // Returns null when either value is null or empty, and downloadFile then uses the bare
        // ".encrypted" name.
        if (fileMetaCipher.isNullOrEmpty() || chatKey.isNullOrEmpty()) return null

        return try {
            val metaJson = decryptText(fileMetaCipher, chatKey)
            val metaObj = JSONObject(metaJson)
            val originalName = baseFileName(metaObj.optString("name", ""), "")
            val mimeType = metaObj.optString("mime", "")
            // если имя уже содержит расширение — берём его напрямую
            if (originalName.contains(".")) {
                // Example: "report.final.pdf" gives "pdf". A name with no dot falls through to the
                // MIME lookup, which may also return null.
                originalName.substringAfterLast(".")
            } else {
                MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            }
        } catch (e: Exception) {
            // Decryption or JSON failures are only logged here, so the download continues and may
            // still throw later when the same metadata is decrypted again.
            Log.w(TAG, "⚠️ Failed to get extension from meta: ${e.message}")
            null
        }
    }

    /**
     * Загружает файл используя multipart для больших файлов
     */
    internal suspend fun uploadMultipartFile(
        url: String,
        data: ByteArray,
        fileName: String,
        mimeType: String,
        recipientPublicKey: String,
        chatId: String,
        keyHash: String?,
        fileMetaCipher: String?,
        fileMetaPlain: String?,
        timestamp: Long,
        replyToId: String? = null
    ): Result<String> {
        // Создаем временный файл для multipart
        val tempFile = File.createTempFile("upload_", ".tmp", context.cacheDir)
        // The payload is copied to a temporary file in cacheDir so that OkHttp can stream the file
        // part from disk.
        tempFile.writeBytes(data)

        try {
            // Создаем multipart тело
            val multipartBuilder = okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("recipient_public_key", recipientPublicKey)
                .addFormDataPart("chat_id", chatId)
                .addFormDataPart("timestamp", timestamp.toString())
                .addFormDataPart(
                    "file",
                    fileName,
                    tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
                )
            
            // Encrypted metadata is sent only when both the hash and the ciphertext are present;
            // otherwise the plaintext metadata is sent if there is any.
            if (keyHash != null && fileMetaCipher != null) {
                multipartBuilder.addFormDataPart("key_hash", keyHash)
                multipartBuilder.addFormDataPart("file_meta_cipher", fileMetaCipher)
            } else {
                if (fileMetaPlain != null) {
                    multipartBuilder.addFormDataPart("file_meta_plain", fileMetaPlain)
                }
            }
            if (!replyToId.isNullOrEmpty()) {
                multipartBuilder.addFormDataPart("reply_to_id", replyToId)
            }
            // An invalid MIME string makes toMediaTypeOrNull return null, so the file part is sent
            // without a content type.
            val signedRequest = multipartBuilder.build()

            // Используем SignedApiService для multipart запроса
            return signedApiService.performSignedMultipartRequest(url, signedRequest, httpClient)
        } finally {
            // Удаляем временный файл
            tempFile.delete()
        }
    }

    /**
     * Output is nonce || ciphertext || tag. Example: 100 input bytes give 12 + 100 + 16 = 128
     * bytes.
     */
    private fun encryptData(data: ByteArray, keyBase64: String): ByteArray {
        val key = Base64.decode(keyBase64, Base64.NO_WRAP)
        val keySpec = SecretKeySpec(key, "AES")
        
        val nonce = ByteArray(GCM_NONCE_LENGTH)
        // Every call draws a fresh 12-byte nonce, so encrypting the same data twice gives
        // different output.
        SecureRandom().nextBytes(nonce)
        
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, nonce)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, spec)
        
        val ciphertext = cipher.doFinal(data)
        
        val result = nonce + ciphertext
        Log.d(TAG, "🔐 encryptData: input.size=${data.size} keyBytes.size=${key.size}")
        Log.d(TAG, "🔐 encryptData: nonce=${nonce.joinToString("") { "%02x".format(it) }}")
        Log.d(TAG, "🔐 encryptData: result.size=${result.size} (nonce=${GCM_NONCE_LENGTH} + ciphertext=${ciphertext.size})")
        return result
    }

    /**
     * Expects the layout written by encryptData. Input shorter than 12 bytes throws from
     * sliceArray, and a wrong key or altered bytes throws from doFinal.
     */
    private fun decryptData(combined: ByteArray, keyBase64: String): ByteArray {
        val key = Base64.decode(keyBase64, Base64.NO_WRAP)
        val keySpec = SecretKeySpec(key, "AES")
        
        val nonce = combined.sliceArray(0 until GCM_NONCE_LENGTH)
        val ciphertext = combined.sliceArray(GCM_NONCE_LENGTH until combined.size)
        
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, nonce)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, spec)
        
        return cipher.doFinal(ciphertext)
    }

    /**
     * The text is encoded as UTF-8, encrypted, and Base64-encoded with NO_WRAP, so the result is a
     * single line that can go in a form field.
     */
    private fun encryptText(text: String, keyBase64: String): String {
        val data = text.toByteArray(Charsets.UTF_8)
        val encrypted = encryptData(data, keyBase64)
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    /**
     * The exact inverse of encryptText; any Base64, length or tag error is thrown to the caller.
     */
    private fun decryptText(encryptedBase64: String, keyBase64: String): String {
        val combined = Base64.decode(encryptedBase64, Base64.NO_WRAP)
        val decrypted = decryptData(combined, keyBase64)
        return String(decrypted, Charsets.UTF_8)
    }

    /**
     * Takes the SHA-256 of the raw key bytes and keeps the first 16 of its 32 bytes. Each byte
     * becomes two lowercase hex digits, so the result is always 32 characters.
     */
    private fun computeKeyHash(keyBase64: String): String {
        val keyData = Base64.decode(keyBase64, Base64.NO_WRAP)
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(keyData)
        return hash.take(16).joinToString("") { "%02x".format(it) }
    }


    /**
     * Success carries fileUrl for uploads and localPath for downloads. Error sets canRetry to
     * false only for the size errors.
     */
    sealed class FileTransferStatus {
        data class Progress(val percent: Int) : FileTransferStatus()
        data class Success(val fileUrl: String? = null, val localPath: String? = null) : FileTransferStatus()
        data class Error(val message: String, val canRetry: Boolean = true) : FileTransferStatus()
    }
}
