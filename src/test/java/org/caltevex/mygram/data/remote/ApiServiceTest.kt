/*
 * Runs the app's ApiService against a StubServer on loopback, with the keychain, database and user
 * repository built by TestHost. The test stores the server's public key and an alice key pair,
 * creates a conference with one bob member, updates it and checks that listing returns the updated
 * conference. It then saves a server config so that calling the members without a URL goes through
 * that server.
 */
package org.caltevex.mygram.data.remote

import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's ApiService, built as the Dagger component builds it, against the server's stand-in on
 * loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiServiceTest {
    /**
     * Each test instance starts its own server, which stop closes after the test.
     */
    private val server = StubServer().start()
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val users = TestHost.userRepository(TestHost.database(keychain), keychain, crypto)
    /**
     * ApiService gets the same keychain, crypto and user repository the test writes to, so keys
     * and config saved below are the ones its requests use.
     */
    private val apiService = ApiService(SignedApiService(keychain, crypto), OkHttpClient(), Gson(), users)

    @After
    fun stop() = server.close()

    @Test
    fun conferenceIsCreatedListedAndUpdated() = runBlocking {
        keychain.saveServerPublicKey(server.publicKey)
        keychain.saveKeyPair(crypto.generateKeyPair("alice"))
        val bob = crypto.exportPublicKey(crypto.generateKeyPair("bob").public)
        val created = apiService.createConference(listOf(bob), listOf("Bob"), "Alice", "Standup", "2030-01-01T00:00:00Z",
            ApiService.ScheduleRequest("daily", "09:00"), server.url).getOrThrow()

        // The !! relies on the created conference carrying a UUID; the update sets day of week 5,
        // which the listing must then show.
        apiService.updateConference(created.conferenceUuid!!, "Retro", "2031-01-01T00:00:00Z", "weekly", "10:00", 5, server.url).getOrThrow()

        val listed = apiService.getConferences(server.url).getOrThrow().single()
        assertEquals(created.conferenceUuid, listed.uuid)
        assertEquals("Retro", listed.title)
        assertEquals(5, listed.schedule!!.dayOfWeek)

        // Called without a server URL, the members are called through the configured server.
        users.saveServerConfig(server.url, server.publicKey)
        // The saved config is not read back at once, so the test waits until serverConfig holds it
        // before calling without a URL.
        TestHost.eventually { users.serverConfig.value != null }
        apiService.callConferenceParticipants(created.conferenceUuid!!, listOf(bob)).getOrThrow()
    }
}
