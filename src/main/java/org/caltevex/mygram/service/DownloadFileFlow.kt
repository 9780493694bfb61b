/*
 * Builds a cold flow that downloads a file into the chat_files cache folder under a temporary name
 * and relays progress from a background job. It then either decrypts the data into the final file
 * or renames it, emitting Progress, Success or Error statuses. Up to three attempts are made, with
 * a two-second pause after a failed download or thrown exception. The child job writes its outcome
 * into a shared Ref and closes the progress channel, and the flow reads the Ref only after joining
 * that job. A decryption failure ends the flow without a retry.
 */
package org.caltevex.mygram.service

import android.util.Log
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Downloads a file into the cache with retries, decrypting it with the chat key when one is given.
 */
fun FileService.downloadFile(
  fileId: String,
  fileUrl: String,
  fileMetaCipher: String?,
  chatKey: String?
): Flow<FileService.FileTransferStatus> = flow {

  val safeFileId = FileService.normalizeFileId(fileId)

  // The counter is raised before each try, so attempt is 1, 2 or 3 inside the body, and the checks
  // against 3 stop the loop on the third failure.
  var attempt = 0

  while (attempt < 3) {
    attempt++
    Log.d("FileService","📥 Download attempt $attempt for file $safeFileId")

    try {
      emit(FileService.FileTransferStatus.Progress(0))

      // The key pair is only checked for presence; a missing pair throws into the outer catch and
      // is retried like any other exception.
      keychainManager.loadKeyPair() ?: throw Exception("Keys not found")

      val extension = getExtensionFromMeta(fileMetaCipher, chatKey)

      val cacheDir = File(context.cacheDir, "chat_files")
      if (!cacheDir.exists()) {
        cacheDir.mkdirs()
      }

      val tempFile = File(cacheDir, "$safeFileId.downloading")
      // For example, id "abc" with extension "jpg" gives "abc.jpg", and a null extension gives
      // just "abc".
      val finalFileName = if (extension != null) "$safeFileId.$extension" else safeFileId
      val finalFile = File(cacheDir, finalFileName)

      // An unlimited buffer lets the job send progress without waiting for this flow to emit each
      // value.
      val progressChannel = Channel<Int>(Channel.UNLIMITED)
      val downloadResult = Ref.ObjectRef<Result<Long>>()

      // The download runs in a child coroutine so this flow can relay progress while it runs; the job
      // closes the channel when done, which ends the relay loop below.
      val downloadJob = CoroutineScope(currentCoroutineContext() + Dispatchers.IO).launch {
        DownloadFileJob(downloadResult, this@downloadFile, fileUrl, tempFile, progressChannel)()
      }

      // Errors while relaying progress are ignored; the download result decides the outcome
      try {
        for (progress in progressChannel) {
          emit(FileService.FileTransferStatus.Progress(progress))
        }
      } catch (e: Exception) {
      }

      // Joining guarantees the job has finished writing downloadResult before it is read.
      downloadJob.join()

      // A null element means the job ended without storing a result; this is reported once, with
      // no retry.
      val result: Result<Long>? = downloadResult.element
      if (result == null) {
        emit(FileService.FileTransferStatus.Error("Download failed: no result", true))
        return@flow
      }

      result.fold(
        onSuccess = { fileSize ->
          emit(FileService.FileTransferStatus.Progress(50))

          Log.d("FileService","📥 Downloaded $fileSize bytes, processing...")

          if (!chatKey.isNullOrEmpty()) {
            try {
              withContext(Dispatchers.IO) {
                DecryptDownloadedFileStep(this@downloadFile, tempFile, finalFile, chatKey)()
              }
              tempFile.delete()
              emit(FileService.FileTransferStatus.Progress(100))
              emit(FileService.FileTransferStatus.Success(localPath = finalFile.absolutePath))
            } catch (e: Exception) {
              // Discard the downloaded data when decryption fails
              Log.w("FileService","⚠️ Failed to decrypt file: ${e.message}")
              tempFile.delete()
              finalFile.delete()
              emit(
                FileService.FileTransferStatus.Error(
                  "Failed to decrypt file",
                  true
                )
              )
            }
          } else {
            tempFile.renameTo(finalFile)
            emit(FileService.FileTransferStatus.Progress(100))
            emit(FileService.FileTransferStatus.Success(localPath = finalFile.absolutePath))
          }

          return@flow
        },
        onFailure = { error ->
          tempFile.delete()

          Log.e("FileService","❌ Download failed (attempt $attempt): ${error.message}")

          if (attempt >= 3) {
            emit(
              FileService.FileTransferStatus.Error(
                error.message ?: "Download failed",
                true
              )
            )
            return@flow
          }

          delay(2000L)
        }
      )

    } catch (e: Exception) {
      // This catch covers the key check, the extension lookup and the job setup, and counts toward
      // the same three attempts.
      Log.e("FileService","❌ Exception during download (attempt $attempt)", e)

      if (attempt >= 3) {
        emit(
          FileService.FileTransferStatus.Error(
            e.message ?: "Download failed",
            true
          )
        )
        return@flow
      }

      delay(2000L)
    }
  }
}
