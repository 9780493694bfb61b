/*
 * Handles download status updates: a success marks the matching local message's attachment as
 * downloaded at its local path, an error logs a warning, and other statuses are ignored.
 */
package org.caltevex.mygram.service

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class ChatFileStatusCollector(
    private val service: FcmService,
    private val serverMessageId: String?,
    private val fileId: String
) : FlowCollector<FileService.FileTransferStatus> {
    override suspend fun emit(value: FileService.FileTransferStatus) {
        when (value) {
            is FileService.FileTransferStatus.Success -> {
                // A success without a local path ends here, with no marking and no log line.
                val localPath = value.localPath ?: return
                // A null server message ID is looked up as an empty string; if no message matches,
                // nothing is marked but the success is still logged.
                service.messageRepository.getByServerMessageId(serverMessageId ?: "")?.also { localMessage ->
                    service.messageRepository.markAttachmentDownloaded(localMessage.localUUID, localPath)
                }
                Log.d("FcmService", "✅ Auto-downloaded file: ${fileId.take(16)}...")
            }
            is FileService.FileTransferStatus.Error -> Log.w("FcmService", "⚠️ Auto-download failed for ${fileId.take(16)}: ${value.message}")
            else -> { }
        }
    }
}
