/*
 * Exercises SignedApiService against a loopback StubServer. It checks a server's identity by key,
 * sends a signed message and reads it back under another identity, refuses an answer signed with a
 * key other than the pinned one, and surfaces a server refusal as a failed envelope. Within a test
 * one keychain is shared, so become switches which identity signs the next request by overwriting
 * the saved key pair. Tests that send signed requests first pin the server's key with
 * saveServerPublicKey.
 */
package org.caltevex.mygram.data.remote

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.server.VerifyServerResult
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's SignedApiService against the server's stand-in on loopback; the server key is stored
 * and the identities' key pairs saved through KeychainManager, as onboarding does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SignedApiServiceTest {
    /**
     * A fresh stub for each test instance, closed in stop.
     */
    private val server = StubServer().start()
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val api = SignedApiService(keychain, crypto)
    private val client = OkHttpClient()

    @After
    fun stop() = server.close()

    /** Saves the identity of seedPhrase as this device's and returns its public key. */
    private fun become(seedPhrase: String): String {
        val keyPair = crypto.generateKeyPair(seedPhrase)
        keychain.saveKeyPair(keyPair)
        return crypto.exportPublicKey(keyPair.public)
    }

    @Test
    fun serverKeyValidationAcceptsTheServersKeyAndRefusesAnother() = runBlocking {
        // A second stub supplies a real key that the first server does not sign with.
        StubServer().use { other ->
            assertEquals(VerifyServerResult.Success, api.verifyServerIdentity(server.url, server.publicKey))
            assertEquals(VerifyServerResult.KeyMismatch, api.verifyServerIdentity(server.url, other.publicKey))
        }
    }

    @Test
    fun signedMessageOfOneIdentityComesBackInTheOthersHistory() = runBlocking {
        // Pins the stub's key, so signed answers are checked against it.
        keychain.saveServerPublicKey(server.publicKey)
        val bob = become("bob")
        val alice = become("alice")
        // The chat id is both keys sorted and joined with a colon, so it is the same whichever
        // side sends.
        val chatId = listOf(alice, bob).sorted().joinToString(":")
        val body = JSONObject().put("recipient_public_key", bob).put("chat_id", chatId).put("message", "hello bob")
        // getOrThrow fails the test on any transport or verification error.
        api.performSignedRequest("${server.url}/api/v1/chat/send", "POST", body.toString(), client).getOrThrow()

        // Switches the saved key pair back to Bob's. The seed regenerates the same pair.
        become("bob")
        // chat_id is encoded with URLEncoder before it goes into the query string.
        val history = api.performSignedRequest("${server.url}/api/v1/chat/history?chat_id=${java.net.URLEncoder.encode(chatId, "UTF-8")}&limit=50", "GET", null, client)
        val message = JSONObject(history.getOrThrow()).getJSONArray("messages").getJSONObject(0)
        assertEquals("hello bob", message.getString("message"))
        assertEquals(alice, message.getString("sender_public_key"))
    }

    @Test
    fun answerSignedWithAnotherKeyThanThePinnedOneIsRefused() = runBlocking {
        // Only the other stub's key is pinned, and that stub is then closed. The live server still
        // signs with its own key.
        StubServer().use { other -> keychain.saveServerPublicKey(other.publicKey) }
        become("alice")
        val result = api.performSignedRequest("${server.url}/api/push-tokens", "GET", null, client)
        // The failure comes back inside the Result as a SignedAPIError.ServerVerificationFailed,
        // not as a thrown exception.
        assertTrue(result.exceptionOrNull() is SignedAPIError.ServerVerificationFailed)
    }

    @Test
    fun refusedRequestComesBackAsAFailedEnvelopeWithTheServersReason() = runBlocking {
        keychain.saveServerPublicKey(server.publicKey)
        become("alice")
        // Alice creates a conference with no recipients. The response data carries its
        // conference_uuid.
        val created = api.executePost<Map<String, Any>>("${server.url}/api/conferences",
            mapOf("recipients" to emptyList<String>(), "recipient_names" to emptyList<String>(), "caller_name" to "Alice", "expires_at" to "2030-01-01"))
        // Mallory, who is not a member, then tries to change the title.
        become("mallory")
        val response = api.executePut<Map<String, Any>>("${server.url}/api/conferences/${created.data!!["conference_uuid"]}", mapOf("title" to "mine"))
        assertFalse(response.success)
        // The server's reason reaches the envelope's error text instead of being thrown.
        assertTrue(response.error!!.contains("Not a member"))
    }

    @Test
    fun unreachableServerIsReportedAsUnreachable() = runBlocking {
        // The stub is started and closed at once, so its url points to a port nothing is listening
        // on.
        val url = StubServer().start().use { it.url }
        assertTrue(api.verifyServerIdentity(url, server.publicKey) is VerifyServerResult.Unreachable)
    }
}
