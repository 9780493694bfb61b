/*
 * Wraps one multipart file upload. The constructor captures the payload bytes, name, MIME type,
 * recipient key, chat id, optional key hash, file metadata and timestamp, and invoke forwards them
 * unchanged to FileService.uploadMultipartFile.
 */
package org.caltevex.mygram.service

/**
 * Upload the payload using multipart form data.
 */
class UploadFileStep(
    private val service: FileService,
    private val url: String,
    private val uploadData: ByteArray,
    private val fileName: String,
    private val mimeType: String,
    private val recipientPublicKey: String,
    private val chatId: String,
    private val keyHash: String?,
    private val fileMetaCipher: String?,
    private val fileMetaPlain: String?,
    private val timestamp: Long
) {
    /**
     * No replyToId is passed, so the service's default applies, and its Result is returned without
     * checks.
     */
    suspend operator fun invoke(): kotlin.Result<String> = service.uploadMultipartFile(
        url = url,
        data = uploadData,
        fileName = fileName,
        mimeType = mimeType,
        recipientPublicKey = recipientPublicKey,
        chatId = chatId,
        keyHash = keyHash,
        fileMetaCipher = fileMetaCipher,
        fileMetaPlain = fileMetaPlain,
        timestamp = timestamp
    )
}
