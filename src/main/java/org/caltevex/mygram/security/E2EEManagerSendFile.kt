/*
 * Sends a file over the encrypted channel as fileChunk packets, each encrypted with the
 * per-transfer key, then one fileEnd packet carrying the encrypted SHA-256 digest of the whole
 * file. The receiver can match chunks by transferId, chunkIndex and totalChunks.
 */
package org.caltevex.mygram.security

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.SecretKey
import kotlinx.coroutines.delay

private suspend fun E2EEManager.sendFileChunks(
    data: ByteArray,
    totalChunks: Int,
    transferKey: SecretKey,
    transferKeyId: String,
    transferId: String,
    fileName: String
) {
    // The digest covers the whole unsplit file, so the receiver can check the reassembled bytes.
    val digest = MessageDigest.getInstance("SHA-256")
    val hash = digest.digest(data)
    val hashHex = hash.joinToString("") { "%02x".format(it) }

    for (i in 0 until totalChunks) {
        // For example, with 30000 bytes and 3 chunks, chunk 2 spans bytes 28672 to 30000, which is
        // 1328 bytes.
        val start = i * 14336
        val end = minOf(start + 14336, data.size)
        val chunk = data.copyOfRange(start, end)

        val encryptedChunk = encryptWithKey(chunk, transferKey)
        if (encryptedChunk == null) {
            delegate?.didLog("❌ Failed to encrypt chunk $i")
            // A failed chunk is not sent, so the receiver gets fewer chunks than totalChunks.
            continue
        }

        val payloadBase64 = Base64.encodeToString(encryptedChunk, Base64.NO_WRAP)

        val chunkPacket = ChatPacket(
            type = "fileChunk",
            payload = payloadBase64,
            keyId = transferKeyId,
            transferId = transferId,
            chunkIndex = i,
            totalChunks = totalChunks
        )

        sendChatPacket(chunkPacket)

        // Flow control sleep
        delay(10)
    }

    // SHA-256 hex digest of the whole file, encrypted with the transfer key
    val hashData = hashHex.toByteArray()
    // If this encryption fails, no fileEnd packet is sent and no completion is logged.
    val encryptedHash = encryptWithKey(hashData, transferKey) ?: return
    val hashBase64 = Base64.encodeToString(encryptedHash, Base64.NO_WRAP)

    val endPacket = ChatPacket(
        type = "fileEnd",
        payload = hashBase64,
        keyId = transferKeyId,
        transferId = transferId,
        totalChunks = totalChunks
    )

    sendChatPacket(endPacket)
    delegate?.didLog("✅ File send complete: $fileName")
}
