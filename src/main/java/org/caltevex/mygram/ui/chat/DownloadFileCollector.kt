/*
 * Handles each file download status. Progress is ignored. Success records the local path against
 * the message's attachment in the repository. An error is logged and then pushed to the view
 * model's error stream as a user-facing message.
 */
package org.caltevex.mygram.ui.chat

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.data.local.db.entity.MessageEntity
import org.caltevex.mygram.service.FileService

internal class DownloadFileCollector(
    private val viewModel: ChatViewModel,
    private val entity: MessageEntity?
) : FlowCollector<FileService.FileTransferStatus> {
    override suspend fun emit(value: FileService.FileTransferStatus) {
        when (value) {
            is FileService.FileTransferStatus.Progress -> {}
            is FileService.FileTransferStatus.Success -> {
                // Nothing is recorded if no message entity was supplied or the status carries no
                // local path, but the success is still logged.
                if (entity != null && value.localPath != null) {
                    viewModel.messageRepository.markAttachmentDownloaded(
                        entity.localUUID, value.localPath
                    )
                }
                Log.d("ChatViewModel", "✅ File downloaded: ${value.localPath}")
            }
            is FileService.FileTransferStatus.Error -> {
                Log.e("ChatViewModel", "❌ File download error: ${value.message}")
                viewModel._error.emit("Ошибка загрузки файла: ${value.message}")
            }
        }
    }
}
