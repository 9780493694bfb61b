package org.caltevex.mygram.ui.conference

import android.os.Looper
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.ConferenceChatRepository
import org.caltevex.mygram.domain.ConferenceChatUseCase
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The conference view models as their committed factories build them, on one device whose identity
 * is switched between Alice and Bob, against the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConferenceChatViewModelTest {
    private val server = StubServer().start()
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val userRepository = TestHost.userRepository(TestHost.database(keychain), keychain, crypto)
    private val signedApi = SignedApiService(keychain, crypto)
    private val apiService = ApiService(signedApi, OkHttpClient(), Gson(), userRepository)
    private val useCase = ConferenceChatUseCase(ConferenceChatRepository(signedApi, OkHttpClient(), Gson(), userRepository))

    @After
    fun stop() = server.close()

    private fun become(seed: String) = keychain.saveKeyPair(crypto.generateKeyPair(seed))

    private fun eventually(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun groupCreatedByAliceCarriesHerMessageToBob() {
        userRepository.saveServerConfig(server.url, server.publicKey)
        eventually { userRepository.serverConfig.value != null }
        become("alice")
        val bob = crypto.exportPublicKey(crypto.generateKeyPair("bob").public)

        val edit = EditConferenceViewModel_Factory.newInstance(apiService, userRepository)
        edit.setInitialParticipants(listOf(ParticipantItem(bob, "Bob")))
        edit.createConference("Team", "2099-01-01T00:00:00", "weekly", "10:00", 3)
        eventually { edit.saveSuccess.value }
        val conference = runBlocking { apiService.getConferences(server.url).getOrThrow() }.single()
        assertEquals("weekly", conference.schedule?.type)

        val aliceChat = ConferenceChatViewModel_Factory.newInstance(useCase, keychain, crypto)
        aliceChat.init(conference.uuid)
        aliceChat.sendMessage("hello team")
        eventually { aliceChat.messages.value.isNotEmpty() }

        become("bob")
        val bobChat = ConferenceChatViewModel_Factory.newInstance(useCase, keychain, crypto)
        bobChat.init(conference.uuid)
        bobChat.loadHistory()
        eventually { bobChat.messages.value.isNotEmpty() }
        val received = bobChat.messages.value.single()
        assertEquals("hello team", received.content)
        assertEquals(aliceChat.myPublicKey, received.senderPublicKey)
        assertFalse(received.isSelf)
    }
}
