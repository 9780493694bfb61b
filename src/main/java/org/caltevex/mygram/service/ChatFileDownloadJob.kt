/*
 * Downloads one chat attachment through the service's file service and passes each transfer status
 * to a ChatFileStatusCollector, which records where the finished file was saved.
 */
package org.caltevex.mygram.service

import android.util.Log

internal class ChatFileDownloadJob(
    private val service: FcmService,
    private val fileUrl: String,
    private val fileId: String,
    private val chatKeyForDownload: String,
    private val serverMessageId: String?
) {
    suspend fun run() {
        // Exceptions from starting or collecting the download are logged as a warning and not
        // rethrown.
        try {
            service.fileService.downloadFile(
                fileUrl,
                fileId,
                chatKeyForDownload,
                null
            ).collect(ChatFileStatusCollector(service, serverMessageId, fileId))
        } catch (error: Exception) {
            Log.w("FcmService", "⚠️ Auto-download error: ${error.message}")
        }
    }
}
