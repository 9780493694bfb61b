package org.caltevex.mygram.service

import android.net.Uri

/**
 * Read the user-selected file into memory.
 */
class ReadUploadFileStep(
    private val service: FileService,
    private val uri: Uri
) {
    /**
     * @return `Triple<ByteArray, String, String>` whose first element holds the file bytes
     */
    operator fun invoke() = service.readFileFromUri(uri)
}
