/*
 * Uploads a recorded voice payload by forwarding its captured fields, including an optional reply
 * target, to FileService.uploadMultipartFile, returning that call's Result.
 */
package org.caltevex.mygram.service

class UploadVoiceFileStep(
    private val service: FileService,
    private val url: String,
    private val uploadData: ByteArray,
    private val fileName: String?,
    private val mimeType: String,
    private val recipientPublicKey: String,
    private val chatId: String,
    private val keyHash: String?,
    private val fileMetaCipher: String?,
    private val fileMetaPlain: String?,
    private val timestamp: Long,
    private val replyToId: String?
) {
    /**
     * fileName must be non-null by the time this runs; the !! below turns a null into a
     * NullPointerException before any upload starts.
     */
    suspend operator fun invoke(): Result<String> = service.uploadMultipartFile(
        url = url,
        data = uploadData,
        fileName = fileName!!,
        mimeType = mimeType,
        recipientPublicKey = recipientPublicKey,
        chatId = chatId,
        keyHash = keyHash,
        fileMetaCipher = fileMetaCipher,
        fileMetaPlain = fileMetaPlain,
        timestamp = timestamp,
        replyToId = replyToId
    )
}
