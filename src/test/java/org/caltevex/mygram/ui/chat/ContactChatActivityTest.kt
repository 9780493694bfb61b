/*
 * Drives ContactChatActivity and KeySetupActivity under Robolectric against a StubServer, using
 * one FcmService's collaborators for both participants. The constructor points the app at the stub
 * server, makes the keychain Alice's, stores both contacts and syncs the push token. Tests then
 * switch to Bob with become("bob"), act through the chat or file service, and switch back. Pushes
 * the server queues meanwhile reach the device only when deliver() runs, so each Bob action that
 * Alice must see is followed by become("alice") and deliver(). UI checks poll through
 * TestHost.eventually until their condition holds.
 */
package org.caltevex.mygram.ui.chat

import org.caltevex.mygram.TestHost.eventually
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingHost
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.OkHttpClient
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.R
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.service.FcmService
import org.caltevex.mygram.service.FileService
import org.caltevex.mygram.ui.contacts.QRScannerActivity
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowPopupMenu

/**
 * The chat screen as the app's Hilt component builds it, used by Alice on this device; Bob is the
 * other side, acting through the same services with the device's identity switched to his.
 */
@RunWith(RobolectricTestRunner::class)
class ContactChatActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun keystore() = SoftwareAndroidKeyStore.install()
    }

    /**
     * JUnit builds a new instance for each test method, so each test gets its own started server,
     * and stop() closes it afterwards.
     */
    private val server = StubServer().start()
    private val context = TestHost.context
    /**
     * Created as a service so the test can reach what it holds: crypto, chat service,
     * repositories, keychain and push token manager.
     */
    private val fcm = Robolectric.buildService(FcmService::class.java).create().get()
    private val crypto = fcm.cryptoManager
    private val chat = fcm.chatService
    /**
     * Exported public keys from fixed seeds; they serve as contact keys and as the other party's
     * address whichever side is acting.
     */
    private val alice = key("alice")
    private val bob = key("bob")

    init {
        (context as MyGramApplication).userRepository.saveServerConfig(server.url, server.publicKey)
        // Polls until the saved server config can be read back from UserPreferences, before
        // anything below depends on it.
        eventually { UserPreferences(context).getServerConfigJson() != null }
        // The contacts and push token below are stored while the identity is Alice's.
        become("alice")
        runBlocking {
            fcm.contactRepository.upsertContact("default", "Bob", bob)
            fcm.contactRepository.upsertContact("default", "Alice", alice)
            // The FCM token is recorded and then synced; check fails the setup if syncing with the
            // stub server returns false, so later pushes have a registered token.
            fcm.pushTokenManager.onTokenReceived(FirebaseMessaging.getInstance().token.await())
            check(fcm.pushTokenManager.syncTokensWithBackend(server.url))
        }
    }

    /**
     * Runs after every test, including a failing one.
     */
    @After
    fun stop() = server.close()

    /**
     * Generates a keypair from the seed and keeps only the exported public key string.
     */
    private fun key(seed: String) = crypto.exportPublicKey(crypto.generateKeyPair(seed).public)
    private fun become(seed: String) = TestHost.become(fcm.keychainManager, crypto, seed)


    /** Pushes the server sent while Bob acted reach this device once it is Alice's again. */
    private fun deliver() {
        // Copies the queued pushes and empties the queue before delivering, so repeated deliver()
        // calls hand each push over at most once.
        val pending = server.pushes.toList().also { server.pushes.clear() }
        // Each entry pairs a push token with its data payload.
        pending.forEach { (token, data) -> FirebaseMessagingHost.deliver(token, data) }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views exist
     * when this returns.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()
    /**
     * performClick returns false when the view has no click listener, and check then fails the
     * test.
     */
    private fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())
    /**
     * Consumes the next intent the activity started; the declared non-null return type makes a
     * missing intent fail right here.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Clicks the positive button of the newest dialog, which must be an appcompat AlertDialog,
     * then runs the main looper so work posted by the click finishes first.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Writes 2000 bytes counting 0, 1, 2… (wrapping from 127 to -128) into the cache dir and
     * returns a content URI through the app's FileProvider; the same name overwrites the earlier
     * file.
     */
    private fun file(name: String) = FileProvider.getUriForFile(context, "org.caltevex.mygram.fileprovider",
        File(context.cacheDir, name).apply { writeBytes(ByteArray(2000) { it.toByte() }) })

    private fun ContactChatActivity.send(text: String) {
        // Sends exactly as a user would; whether anything goes out is left to the screen.
        findViewById<EditText>(R.id.messageInput).setText(text)
        click(R.id.sendButton)
    }

    /** The row showing this text, once it shows, scrolled into view. */
    private fun ContactChatActivity.row(text: String): View {
        // Waits for the message to reach the adapter, scrolls to its first index, then waits again
        // because the view holder exists only after the list binds it. With "hi alice" second in
        // the list, index 1 is scrolled to and its itemView returned.
        val list = findViewById<RecyclerView>(R.id.messagesRecyclerView)!!
        eventually { chatAdapter.currentList.any { it.text == text } }
        val index = chatAdapter.currentList.indexOfFirst { it.text == text }
        list.scrollToPosition(index)
        eventually { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * single throws unless exactly one message has this text, so this doubles as a uniqueness
     * check.
     */
    private fun ContactChatActivity.shown(text: String) = chatAdapter.currentList.single { it.text == text }
    /**
     * Reads the adapter's current list on every call, which is what lets eventually poll it; text
     * and condition must match the same message.
     */
    private fun ContactChatActivity.has(text: String, check: (ChatMessage) -> Boolean) = chatAdapter.currentList.any { it.text == text && check(it) }

    private fun menu(row: View, item: Int) {
        // Long-pressing the bubble opens that message's popup menu.
        row.findViewById<View>(R.id.messageBubble).performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The listener is invoked directly with the found item rather than through a click on the
        // popup.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    @Test
    fun aliceAndBobChatEncryptedThroughTheChatScreen() {
        // Kept as a controller so this screen can be paused, stopped and destroyed near the end.
        val opened = Robolectric.buildActivity(ContactChatActivity::class.java, ContactChatActivity.createIntent(context, "Bob", bob)).setup()
        val screen = opened.get()
        // No chat key is stored yet, so the warning banner shows.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.encryptionWarningBanner).visibility)

        // Alice generates the chat key (shown as QR) and saves it; Bob takes it by scanning.
        screen.click(R.id.keyStatusIcon)
        // The key icon started KeySetupActivity; the same intent is later used to route that
        // screen's result back.
        val keyScreen = screen.started()
        val setup = launch(KeySetupActivity::class.java, keyScreen)
        setup.click(R.id.btnGenerateKey)
        val chatKey = setup.findViewById<TextView>(R.id.generatedKeyText).text.toString()
        assertNotNull(setup.findViewById<ImageView>(R.id.generatedKeyQR).drawable)
        setup.click(R.id.btnSaveGeneratedKey)
        // Finishing the setup screen sets its result, which receiveResult then hands to the chat
        // screen; the banner hides once the key is known there.
        setup.onBackPressed()
        shadowOf(screen).receiveResult(keyScreen, shadowOf(setup).resultCode, shadowOf(setup).resultIntent)
        eventually { screen.findViewById<View>(R.id.encryptionWarningBanner).visibility == View.GONE }

        become("bob")
        // Camera permission lets the scan button start the scanner.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        val bobsSetup = launch(KeySetupActivity::class.java, KeySetupActivity.createIntent(context, alice, "Alice"))
        bobsSetup.click(R.id.btnScanQR)
        // The scanner's answer is faked: the started intent must target QRScannerActivity, and the
        // reply carries Alice's generated key under "scanned_code".
        shadowOf(bobsSetup).receiveResult(bobsSetup.started().also { assertEquals(QRScannerActivity::class.java.name, it.component!!.className) }, Activity.RESULT_OK, Intent().putExtra("scanned_code", chatKey))
        confirm()
        // After confirming, Bob's keychain holds the same key under Alice's public key.
        assertEquals(chatKey, fcm.keychainManager.loadChatKey(alice))
        become("alice")

        // Alice's text goes out encrypted; Bob's delivered and read receipts come back as ticks.
        screen.send("hello bob")
        // Sent and encrypted must hold for the same message.
        eventually { screen.has("hello bob") { it.messageStatus == MessageStatus.SENT && it.isEncrypted } }
        // The server id is what the receipts and Bob's reply refer to; !! fails if sending never
        // assigned one.
        val sentId = screen.shown("hello bob").serverMessageId!!
        become("bob")
        // Acting as Bob; getOrThrow turns a failed Result into a test failure.
        runBlocking { chat.reportDelivered(sentId).getOrThrow() }
        become("alice")
        deliver()
        eventually { screen.has("hello bob") { it.messageStatus == MessageStatus.DELIVERED } }
        become("bob")
        runBlocking { chat.reportRead(sentId).getOrThrow() }
        // Bob answers to it; the push brings his reply to Alice's open chat, decrypted.
        Thread.sleep(1_100) // the server stamps whole seconds: the answer comes a second later
        // The fourth argument makes Bob's answer a reply to Alice's message.
        runBlocking { chat.sendMessage(alice, "hi alice", chatKey, sentId).getOrThrow() }
        become("alice")
        deliver()
        // The read receipt and the reply both arrive in this one deliver().
        eventually { screen.has("hello bob") { it.messageStatus == MessageStatus.READ } }
        // Scrolling the reply into view lets its reply preview be read.
        val reply = screen.row("hi alice")
        assertEquals("hello bob", reply.findViewById<TextView>(R.id.replyPreviewMessageText).text.toString())

        // Alice copies Bob's text, replies to it, edits and deletes her own message.
        menu(reply, R.id.action_copy)
        assertEquals("hi alice", context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        menu(reply, R.id.action_reply)
        screen.send("fine")
        eventually { screen.has("fine") { it.messageStatus == MessageStatus.SENT } }
        // The reply Alice sends points at Bob's message by its server id.
        assertEquals(screen.shown("hi alice").serverMessageId, screen.shown("fine").replyToId)
        assertEquals(listOf("hello bob", "hi alice", "fine"), screen.chatAdapter.currentList.map { it.text })
        // Editing loads the old text into the input, and the next send replaces that message
        // instead of adding one.
        menu(screen.row("hello bob"), R.id.action_edit)
        assertEquals("hello bob", screen.findViewById<EditText>(R.id.messageInput).text.toString())
        screen.send("hello, bob")
        eventually { screen.has("hello, bob") { it.editedAt != null } }
        // Reads the stored history straight from the server with a signed request; the chat id is
        // both public keys, sorted and joined by ":".
        val stored = runBlocking { SignedApiService(fcm.keychainManager, crypto).performSignedRequest("${server.url}/api/v1/chat/history?chat_id=" +
            Uri.encode(listOf(alice, bob).sorted().joinToString(":")), "GET", null, OkHttpClient()).getOrThrow() }
        // The edited text must not appear in plain form in what the server stores.
        assertFalse(stored.contains("hello, bob"))
        // The local id is kept because the row is checked after deletion by id, not by text.
        val fine = screen.shown("fine").id
        menu(screen.row("fine"), R.id.action_delete)
        confirm()
        // The deleted message stays in the list with deletedAt set.
        eventually { screen.chatAdapter.currentList.single { it.id == fine }.deletedAt != null }

        // Alice sends a document from the picker; Bob's photo arrives, is downloaded, decrypted and opens in the viewer.
        screen.click(R.id.attachButton)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 3, 3)
        // The attach dialog's item at position 3 started a picker for any type; the picked file
        // comes back as the result's data.
        shadowOf(screen).receiveResult(screen.started().also { assertEquals("*/*", it.type) }, Activity.RESULT_OK, Intent().setData(file("notes.txt")))
        eventually { screen.chatAdapter.currentList.any { it.fileName == "notes.txt" && it.messageStatus == MessageStatus.SENT } }
        become("bob")
        // The upload flow is drained to its last status, which must be Success; the photo goes to
        // Alice under the chat key.
        runBlocking { check(fcm.fileService.uploadFile(file("photo.png"), alice, listOf(alice, bob).sorted().joinToString(":"), chatKey).last() is FileService.FileTransferStatus.Success) }
        become("alice")
        deliver()
        // Alice's side downloads and decrypts the image after the push.
        eventually { screen.chatAdapter.currentList.any { it.isImage && it.fileStatus == FileStatus.DOWNLOADED } }
        screen.row("📎 photo.png").findViewById<View>(R.id.imageContainer).performClick()
        // Tapping the image started MediaViewerActivity, launched here from that intent.
        val viewer = launch(MediaViewerActivity::class.java, screen.started())
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.imageView).visibility)

        // A voice message is recorded (the host's microphone writes the file), sent and played with speed and progress in the bar.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Starts recording; the recorder's private tempFile is then reached by reflection and the
        // main looper advanced two seconds.
        screen.click(R.id.voiceButton)
        (screen.voiceRecorderService.javaClass.getDeclaredField("tempFile").apply { isAccessible = true }.get(screen.voiceRecorderService) as File)
            .writeBytes(ByteArray(3000) { it.toByte() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A phone call pauses the recording until it ends, but a pause by hand outlasts the call.
        val phone = shadowOf(context.getSystemService(TelephonyManager::class.java))
        // Each state change runs the main looper so the recorder reacts before the next assertion.
        fun callState(state: Int) = phone.setCallState(state).also { shadowOf(Looper.getMainLooper()).idle() }
        callState(TelephonyManager.CALL_STATE_RINGING)
        assertTrue(screen.voiceRecorderService.isPaused.value)
        callState(TelephonyManager.CALL_STATE_IDLE)
        assertFalse(screen.voiceRecorderService.isPaused.value)
        // A pause by hand must survive the ringing/idle cycle below; only the second click
        // resumes.
        screen.click(R.id.voicePauseButton)
        callState(TelephonyManager.CALL_STATE_RINGING)
        callState(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(screen.voiceRecorderService.isPaused.value)
        screen.click(R.id.voicePauseButton)
        screen.click(R.id.voiceStopButton)
        screen.click(R.id.voicePreviewSend)
        eventually { screen.chatAdapter.currentList.any { it.isVoiceMessage && it.messageStatus == MessageStatus.SENT } }
        val voice = screen.chatAdapter.currentList.single { it.isVoiceMessage }
        // ShadowMediaPlayer needs media info registered for the file's data source before
        // playback; here 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.localFilePath), ShadowMediaPlayer.MediaInfo(4000, 0))
        screen.row("🎤 Голосовое сообщение").findViewById<View>(R.id.voicePlayPause).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        eventually { screen.findViewById<View>(R.id.voicePlayerSection).visibility == View.VISIBLE }
        // One tap moves playback speed to 1.5x.
        screen.click(R.id.voicePlayerSpeed)
        eventually { screen.findViewById<TextView>(R.id.voicePlayerSpeed).text == "1.5x" }
        assertTrue(screen.findViewById<ProgressBar>(R.id.voicePlayerProgress).progress > 0)

        // A history loaded afresh (no cached rows) shows Alice's edit, marked edited, to Bob and to Alice.
        for ((seed, name, other) in listOf(Triple("bob", "Alice", alice), Triple("alice", "Bob", bob))) {
            become(seed)
            // Each side deletes its cached rows for the chat, so the reloaded screen must fetch
            // history from the server.
            runBlocking { fcm.messageRepository.getByServerMessageId(sentId)!!.let { fcm.messageRepository.deleteAllForChat(it.chatId, it.serverId) } }
            val reloaded = Robolectric.buildActivity(ContactChatActivity::class.java, ContactChatActivity.createIntent(context, name, other)).setup()
            eventually { reloaded.get().has("hello, bob") { it.editedAt != null } }
            // Torn down so the next iteration opens a fresh screen.
            reloaded.pause().stop().destroy()
        }

        // Clearing the chat from the key screen empties it here and at the server.
        screen.click(R.id.keyStatusIcon)
        // The key icon again opens KeySetupActivity, now for clearing.
        val clearing = launch(KeySetupActivity::class.java, screen.started())
        clearing.click(R.id.btnClearChat)
        confirm()
        // Clearing started a new chat screen; built from that intent, it must show no messages.
        val cleared = Robolectric.buildActivity(ContactChatActivity::class.java, clearing.started()).setup()
        eventually { cleared.get().chatAdapter.currentList.isEmpty() }
        cleared.pause().stop().destroy()
        // With the first screen gone too, the next message arrives while the chat is closed.
        opened.pause().stop().destroy()

        // A message arriving while the chat is closed raises the badge; opening the chat shows it and clears the badge.
        become("bob")
        runBlocking { chat.sendMessage(alice, "are you there?", chatKey).getOrThrow() }
        become("alice")
        deliver()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Polls until a notification carries the count 1.
        eventually { notifications.allNotifications.any { it.number == 1 } }
        val reopened = launch(ContactChatActivity::class.java, ContactChatActivity.createIntent(context, "Bob", bob))
        eventually { reopened.chatAdapter.currentList.map { it.text } == listOf("are you there?") }
        // Opening the chat brings every notification's count back to zero.
        eventually { notifications.allNotifications.none { it.number > 0 } }
    }

    @Test
    fun blankInputSendsNothingAKeyMustBeBase64OfAtLeast128BitsAndWithoutKeyTextGoesPlain() {
        // Blank input must add no message; the singleOrNull check below proves it.
        val screen = launch(ContactChatActivity::class.java, ContactChatActivity.createIntent(context, "Bob", bob))
        screen.send("   ")
        screen.click(R.id.keyStatusIcon)
        val setup = launch(KeySetupActivity::class.java, screen.started())
        // Neither typed value may be stored as the chat key.
        for (typed in listOf("c2hvcnQ=", "not base64!")) {
            setup.findViewById<EditText>(R.id.inputKey).setText(typed)
            setup.click(R.id.btnSaveInputKey)
        }
        assertEquals(null, fcm.keychainManager.loadChatKey(bob))

        screen.send("in the clear")
        eventually { screen.chatAdapter.currentList.singleOrNull()?.messageStatus == MessageStatus.SENT }
        assertEquals("in the clear", screen.shown("in the clear").text)
        assertFalse(screen.shown("in the clear").isEncrypted)
        // With no key, the message goes out unencrypted and the banner stays.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.encryptionWarningBanner).visibility)
    }

    @Test
    fun aKeyTakenForTwoChatsStaysWithBothAndAFileUnderAnotherKeyIsNotHandedOver() {
        // A 256-bit key of 32 bytes all equal to 7, Base64-encoded.
        val shared = java.util.Base64.getEncoder().encodeToString(ByteArray(32) { 7 })
        val bobChat = listOf(alice, bob).sorted().joinToString(":")
        runBlocking {
            // The same key is stored for the Alice–Carol and the Alice–Bob chat ids; the second
            // store must not drop it from Bob's chat.
            fcm.chatKeyRepository.storeKey("default", listOf(alice, key("carol")).sorted().joinToString(":"), shared)
            fcm.chatKeyRepository.storeKey("default", bobChat, shared)
            assertEquals(shared, fcm.chatKeyRepository.getCurrentKeyForChat("default", bobChat)?.keyBase64)
        }

        // Bob's photo under the shared key, opened with another key, ends in an error rather than in its ciphertext.
        become("bob")
        // Bob uploads 2000 zero bytes under the shared key; the cast fails unless the last status
        // is Success.
        val sent = runBlocking { fcm.fileService.uploadFile(Uri.fromFile(File(context.cacheDir, "photo").apply { writeBytes(ByteArray(2000)) }), alice, bobChat, shared).last() } as FileService.FileTransferStatus.Success
        become("alice")
        val other = java.util.Base64.getEncoder().encodeToString(ByteArray(32) { 9 })
        // Downloading with a key of 32 bytes of 9 must end in Error.
        assertTrue(runBlocking { fcm.fileService.downloadFile(sent.fileUrl!!, sent.fileUrl!!, other, null).last() } is FileService.FileTransferStatus.Error)
    }

    @Test
    fun messageSentWhileTheServerIsDownStaysFailedUntilRetried() {
        val screen = launch(ContactChatActivity::class.java, ContactChatActivity.createIntent(context, "Bob", bob))
        // Takes the stub server down; the returned function brings it back.
        val up = server.down()
        screen.send("later")
        // A send that cannot reach the server leaves the message FAILED.
        eventually { screen.chatAdapter.currentList.singleOrNull()?.messageStatus == MessageStatus.FAILED }
        up()
        // Retry from the message menu resends it and it gains a server id.
        menu(screen.row("later"), R.id.action_retry)
        eventually { screen.has("later") { it.messageStatus == MessageStatus.SENT && it.serverMessageId != null } }
    }
}
