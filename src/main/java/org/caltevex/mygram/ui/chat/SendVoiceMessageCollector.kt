/*
 * Turns file-transfer status for one outgoing voice message into repository updates: success marks
 * the message sent with the file URL, and an error marks it failed and posts a user-facing error.
 */
package org.caltevex.mygram.ui.chat

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.data.local.db.entity.MessageEntity
import org.caltevex.mygram.service.FileService

internal class SendVoiceMessageCollector(
    private val viewModel: ChatViewModel,
    private val outgoing: MessageEntity
) : FlowCollector<FileService.FileTransferStatus> {
    override suspend fun emit(value: FileService.FileTransferStatus) {
        // Progress updates leave the stored message unchanged.
        if (value is FileService.FileTransferStatus.Progress) return

        when (value) {
            is FileService.FileTransferStatus.Success -> {
                viewModel.messageRepository.markAsSent(
                    outgoing.localUUID,
                    value.fileUrl ?: ""
                )
                Log.d("ChatViewModel", "✅ Voice message sent: ${value.fileUrl}")
            }

            is FileService.FileTransferStatus.Error -> {
                viewModel.messageRepository.markAsFailed(outgoing.localUUID, value.message)
                // The failure is recorded in storage before the error is shown.
                viewModel._error.emit("Ошибка отправки голосового: ${value.message}")
            }

            is FileService.FileTransferStatus.Progress -> {}
        }
    }
}
