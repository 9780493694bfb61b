/*
 * Follows one outgoing file message through its upload statuses and counts the attempts. On the
 * final outcome it updates both the message and its attachment in the repository.
 */
package org.caltevex.mygram.ui.chat

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import org.caltevex.mygram.data.local.db.entity.MessageEntity
import org.caltevex.mygram.service.FileService

internal class SendFileCollector(
    private val viewModel: ChatViewModel,
    private val outgoing: MessageEntity,
    private val attemptCount: Ref.IntRef
) : FlowCollector<FileService.FileTransferStatus> {
    override suspend fun emit(value: FileService.FileTransferStatus) {
        when (value) {
            is FileService.FileTransferStatus.Progress -> {
                // Progress at 0% marks the start of an upload attempt
                if (value.percent == 0) {
                    // The counter lives in a shared IntRef, so the increment is visible to whoever
                    // created it. For example, two 0% events raise it by 2.
                    attemptCount.element++
                }
            }
            is FileService.FileTransferStatus.Success -> {
                // The pending URI for this message is dropped. A missing file URL is stored as an
                // empty string in both records.
                viewModel.pendingFileUris.remove(outgoing.localUUID)
                val fileUrl = value.fileUrl ?: ""
                viewModel.messageRepository.markAsSent(outgoing.localUUID, fileUrl)
                viewModel.messageRepository.markAttachmentUploaded(outgoing.localUUID, fileUrl)
                Log.d("ChatViewModel", "✅ File uploaded: ${value.fileUrl}")
            }
            is FileService.FileTransferStatus.Error -> {
                // On failure, the message and its attachment are both marked failed with the same
                // text before the error is surfaced.
                viewModel.messageRepository.markAsFailed(outgoing.localUUID, value.message)
                viewModel.messageRepository.markAttachmentFailed(outgoing.localUUID, value.message)
                viewModel._error.emit("Ошибка отправки файла: ${value.message}")
            }
        }
    }
}
