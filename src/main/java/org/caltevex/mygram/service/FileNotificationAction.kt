/*
 * Keeps a file notification's sender and file name, and passes them to the service when run; the
 * sender key may be null.
 */
package org.caltevex.mygram.service

internal class FileNotificationAction(
    private val service: FcmService,
    private val senderName: String,
    private val senderPublicKey: String?,
    private val notifFileName: String
) {
    suspend fun run() {
        service.showFileNotification(senderName, senderPublicKey, notifFileName)
    }
}
