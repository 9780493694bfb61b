/*
 * Follows messages through MessageRepository on a fresh database. It covers an outgoing media
 * message from pending to sent, an incoming media placeholder through download, failed sends kept
 * apart from pending ones, and call messages completed in place. Status values are compared as raw
 * integers. Clearing a chat must remove the rows, the attachments and the local file.
 */
package org.caltevex.mygram.data.repository

import android.app.Application
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageRepositoryTest {
    private val db = TestHost.database()
    private val messages = MessageRepository(db.messageDao(), db.mediaAttachmentDao())

    @Test
    fun mediaMessageIsStoredWithItsAttachmentAndFollowsUploadDownloadAndChatClearing() = runBlocking {
        // A real file, so the deletion of the chat can be seen removing it.
        val file = File(TestHost.context.filesDir, "photo.jpg").apply { writeText("jpeg") }
        val (message, attachment) = messages.createOutgoingMediaMessage(
            serverId = "default", chatId = "a:b", senderPublicKey = "a", content = "photo.jpg",
            messageType = "image", localFilePath = file.path, mimeType = "image/jpeg", fileName = "photo.jpg", fileSize = 4,
        )
        // A new outgoing message counts as pending until it is marked sent.
        assertEquals(listOf(message.localUUID), messages.getPendingMessages("default").map { it.localUUID })
        assertEquals(0, attachment.uploadStatus)

        // After upload and send, the upload status is 2, delivery status is 1 and the message has
        // left the pending list.
        messages.markAttachmentUploaded(message.localUUID, "file-1")
        messages.markAsSent(message.localUUID, "srv-1")
        assertEquals(2, messages.getAttachmentForMessage(message.localUUID)!!.uploadStatus)
        assertTrue(messages.getPendingMessages("default").isEmpty())
        assertEquals(1, messages.getByServerMessageId("srv-1")!!.deliveryStatus)

        // An incoming message gets a placeholder keyed by serverMessageId. !! is safe here because
        // the id is new.
        val (incoming, _) = messages.createIncomingMediaPlaceholder(
            serverId = "default", chatId = "a:b", serverMessageId = "srv-2", senderPublicKey = "b",
            messageType = "file", timestamp = java.util.Date(), serverFileId = "file-2", fileName = "doc.pdf",
        )!!
        // A second placeholder for srv-2 returns null, so repeated deliveries do not create
        // duplicates.
        assertNull(messages.createIncomingMediaPlaceholder("default", "a:b", "srv-2", "b", "file", java.util.Date()))
        // Download sets upload status 5 and records the local path.
        messages.markAttachmentDownloaded(incoming.localUUID, "/downloads/doc.pdf")
        val downloaded = messages.getAttachmentForMessage(incoming.localUUID)!!
        assertEquals(5 to "/downloads/doc.pdf", downloaded.uploadStatus to downloaded.localFilePath)
        // Both the outgoing and the incoming message in a:b come with attachments.
        assertEquals(2, messages.observeMessagesWithAttachments("a:b", "default").first().count { it.attachment != null })

        // Removes the chat's rows and attachments, and deletes the outgoing message's local file.
        messages.deleteAllForChat("a:b", "default")
        assertFalse(file.exists())
        assertNull(messages.getAttachmentForMessage(message.localUUID))
        assertNull(messages.getByLocalUUID(message.localUUID))
    }

    @Test
    fun failedSendIsListedForRetryAndNotAsPending() = runBlocking {
        val message = messages.createOutgoingMessage(serverId = "default", chatId = "a:b", senderPublicKey = "a", content = "hi")
        // markAsFailed moves the message out of pending and into getFailedMessages for the same
        // server.
        messages.markAsFailed(message.localUUID, "offline")
        assertEquals(listOf(message.localUUID), messages.getFailedMessages("default").map { it.localUUID })
        assertTrue(messages.getPendingMessages("default").isEmpty())
    }

    @Test
    fun callMessageIsLocalAndCompletedInPlace() = runBlocking {
        // call-1 is the local id and srv-call the server id. The message is stored locally and is
        // not pending for sending.
        messages.createLocalSystemMessage("default", "a:b", "call-1", "a", "Outgoing call", "system", "outgoing", "missed", null, "srv-call")
        assertTrue(messages.exists("call-1", "a:b"))
        assertTrue(messages.getPendingMessages("default").isEmpty())
        // Completion looks the message up by chat and server id. Chat x:y has no such message, so
        // the result is null.
        assertNull(messages.completeCallSystemMessage("default", "x:y", "srv-call", "t", "completed", 5, "b", "a", null, "outgoing"))

        // Found in a:b, the message is completed in place: the call returns its local id and the
        // content becomes the duration text.
        assertEquals("call-1", messages.completeCallSystemMessage("default", "a:b", "srv-call", "Outgoing call - 5s", "completed", 5, "b", "a", "Boris", "outgoing"))
        assertEquals("Outgoing call - 5s", messages.getMessageByServerMessageId("a:b", "srv-call")?.content)
    }
}
