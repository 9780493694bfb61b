package org.caltevex.mygram.ui.server

import org.caltevex.mygram.TestHost.eventually
import android.os.Looper
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Onboarding's first step against the server's stand-in on loopback: the URL and key are saved
 * only once the server's signed /health answer verifies with the key the user entered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServerSetupViewModelTest {
    private val server = StubServer().start()
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val userRepository = TestHost.userRepository(TestHost.database(keychain), keychain, crypto)
    private val viewModel = ServerSetupViewModel(userRepository, SignedApiService(keychain, crypto))

    @After
    fun stop() = server.close()


    @Test
    fun serverIsSavedOnlyWithTheKeyItSignsWith() {
        // A key from another pair, so the signed /health answer fails to verify.
        val otherKey = crypto.exportPublicKey(crypto.generateKeyPair("not the server").public)
        viewModel.saveServerConfig(server.url, otherKey)
        eventually { viewModel.validationError.value != null }
        // On failure nothing is saved.
        assertNull(viewModel.serverConfig.value)

        // The same view model is retried with the right key, and the error from the failed try
        // must be cleared.
        viewModel.saveServerConfig(server.url, server.publicKey)
        // The saved server becomes the active one, and its key is pinned for signed requests.
        eventually { viewModel.serverConfig.value != null && keychain.loadServerPublicKey() != null }
        assertNull(viewModel.validationError.value)
        assertEquals(server.url, viewModel.serverConfig.value!!.pushServerUrl)
        // The pinned key is the one the user entered.
        assertEquals(server.publicKey, keychain.loadServerPublicKey())
    }
}
