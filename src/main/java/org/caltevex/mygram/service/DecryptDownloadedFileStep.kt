package org.caltevex.mygram.service

import java.io.File

/**
 * Decrypt the downloaded media file into its final location.
 */
class DecryptDownloadedFileStep(
    private val service: FileService,
    private val tempFile: File,
    private val finalFile: File,
    private val chatKey: String
) {
    /**
     * Perform decryption from `tempFile` to `finalFile`.
     */
    suspend operator fun invoke() {
        // Reads the encrypted tempFile and writes the decrypted output to finalFile using chatKey.
        service.decryptFileInPlace(tempFile, finalFile, chatKey)
    }
}
