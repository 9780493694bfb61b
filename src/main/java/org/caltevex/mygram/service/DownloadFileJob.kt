package org.caltevex.mygram.service

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel

/**
 * Download the encrypted file from the server to a temporary file,
 * reporting incremental transfer progress via a channel.
 */
class DownloadFileJob(
    private val downloadResult: Ref.ObjectRef<kotlin.Result<Long>>,
    private val service: FileService,
    private val fileUrl: String,
    private val tempFile: File,
    private val progressChannel: Channel<Int>
) {
    /**
     * Execute the download operation.
     *
     * Writes to `downloadResult` and streams download progress (scaled to
     * 0..50% of overall progress) into `progressChannel`, which is closed
     * once the download returns.
     */
    suspend operator fun invoke() {
        // The outcome goes into the shared ref rather than a return value, so the caller reads it
        // after invoke completes.
        downloadResult.element = service.signedApiService.downloadFileToPath(
            url = fileUrl,
            targetFile = tempFile,
            client = service.httpClient,
            onProgress = { progress ->
                // download is first half of overall progress
                progressChannel.trySend((progress * 0.5).toInt())
            }
        )
        // Closing ends a consumer's loop over the channel. It is skipped if the download throws.
        progressChannel.close()
    }
}
