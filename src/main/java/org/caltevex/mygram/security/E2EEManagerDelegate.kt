/*
 * Callback contract through which the encryption manager reports received text and files, transfer
 * progress, key changes, logs and errors.
 */
package org.caltevex.mygram.security

interface E2EEManagerDelegate {
    fun didReceiveChatText(text: String, fromSenderIdentity: String)
    fun didReceiveFile(fileData: ByteArray, fileName: String, fromSenderIdentity: String)
    fun didUpdateFileProgress(transferId: String, progress: Float)
    fun didUpdateEncryptionKey(key: String)
    fun didLog(message: String)
    fun didReceiveError(error: String)
}
