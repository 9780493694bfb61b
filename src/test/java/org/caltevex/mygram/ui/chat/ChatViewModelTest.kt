package org.caltevex.mygram.ui.chat

import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.ServerFallbackExecutor
import org.caltevex.mygram.domain.ServerPriorityResolver
import org.caltevex.mygram.domain.model.Contact
import org.caltevex.mygram.service.BadgeManager
import org.caltevex.mygram.service.ChatService
import org.caltevex.mygram.service.FileService
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ChatViewModel as ChatViewModel_Factory builds it, sending through ChatService to the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatViewModelTest {
    private val server = StubServer().start()

    @After
    fun stop() = server.close()

    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun sentMessagesAreShownOldestFirstAndMarkedSentWithTheServersId() {
        val context = TestHost.context
        val crypto = CryptoManager()
        val keychain = TestHost.keychain()
        val db = TestHost.database(keychain)
        val preferences = UserPreferences(context)
        val signedApi = SignedApiService(keychain, crypto)
        val messages = MessageRepository(db.messageDao(), db.mediaAttachmentDao())
        val contacts = ContactRepository(db.contactDao(), db.contactAliasDao(), preferences, Gson(), db)
        val chatKeys = ChatKeyRepository(db.chatKeyDao(), keychain)
        val badges = BadgeManager(db.contactDao(), context)
        val chat = ChatService(signedApi, keychain, crypto, preferences, badges, messages, contacts, chatKeys,
            ServerFallbackExecutor(ServerPriorityResolver(db.serverDao(), db.contactDao(), db.contactServerConfigDao())), context)
        keychain.saveKeyPair(crypto.generateKeyPair("alice"))
        TestHost.userRepository(db, keychain, crypto).saveServerConfig(server.url, server.publicKey)
        eventually { preferences.getServerConfigJson() != null }

        val viewModel = ChatViewModel_Factory.newInstance(chat, FileService(context, signedApi, keychain, crypto, preferences),
            keychain, crypto, preferences, badges, messages, contacts, chatKeys)
        viewModel.viewModelScope.launch { viewModel.messages.collect {} }
        val bob = crypto.exportPublicKey(crypto.generateKeyPair("bob").public)
        runBlocking { contacts.upsertContact("default", "Bob", bob) }
        viewModel.initChat(Contact(name = "Bob", pushToken = bob))
        viewModel.sendMessage("one")
        eventually { viewModel.messages.value.singleOrNull()?.messageStatus == MessageStatus.SENT }
        viewModel.sendMessage("two")

        eventually { viewModel.messages.value.map { it.text to it.messageStatus } == listOf("one" to MessageStatus.SENT, "two" to MessageStatus.SENT) }
        assertTrue(viewModel.messages.value.all { it.isSelf && !it.serverMessageId.isNullOrEmpty() })
    }
}
