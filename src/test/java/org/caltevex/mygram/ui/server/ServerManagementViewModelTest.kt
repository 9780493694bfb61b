/*
 * Tests ServerManagementViewModel built by hand, outside Hilt, under a plain
 * android.app.Application. It is wired from TestHost's keychain, database and user repository,
 * plus a SignedApiService, a PushTokenManager over ApiService and a ServerRepository. The test
 * adds servers through the view model and reads its state values with TestHost.eventually.
 */
package org.caltevex.mygram.ui.server

import org.caltevex.mygram.TestHost.eventually
import android.os.Looper
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.remote.ApiService
import org.caltevex.mygram.data.remote.SignedApiService
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.service.PushTokenManager
import org.caltevex.mygram.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Server management as the settings screen drives it, built as ServerManagementViewModel_Factory builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServerManagementViewModelTest {
    /**
     * Four servers: three fill the limit, and the fourth must be refused.
     */
    private val stands = List(4) { StubServer().start() }
    private val crypto = CryptoManager()
    private val keychain = TestHost.keychain()
    private val db = TestHost.database(keychain)
    private val userRepository = TestHost.userRepository(db, keychain, crypto)
    private val signedApi = SignedApiService(keychain, crypto)
    private val pushTokens = PushTokenManager(TestHost.context, keychain, ApiService(signedApi, OkHttpClient(), Gson(), userRepository), userRepository)
    private val servers = ServerRepository(db.serverDao(), db.contactServerConfigDao(), db)
    private val vm = ServerManagementViewModel(TestHost.context, servers, pushTokens, signedApi)

    @After fun stop() = stands.forEach { it.close() }

    @Test
    fun anAddedServerIsActiveWhileADuplicateAndAFourthAreRefused() {
        val (a, b, c, d) = stands
        vm.addServer("A", a.url, a.publicKey, "#FF9500")
        // `dismissDialog` turning true marks a successful add. The added server becomes the active
        // one and keeps its colour.
        eventually { vm.dismissDialog.value && vm.activeServer.value?.color == "#FF9500" }
        assertEquals(a.url, vm.activeServer.value?.serverURL)
        // The flag is reset so later adds start from false.
        vm.clearDismissDialog()

        // The same URL is refused as a duplicate even with no key given.
        vm.addServer("A again", a.url, null)
        eventually { vm.errorMessage.value != null }
        assertEquals("Сервер с таким URL или ключом уже существует", vm.errorMessage.value)

        // Each accepted server becomes the active one.
        vm.addServer("B", b.url, b.publicKey)
        eventually { vm.activeServer.value?.serverURL == b.url }
        vm.addServer("C", c.url, c.publicKey)
        eventually { vm.activeServer.value?.serverURL == c.url && vm.servers.value.size == 3 }
        assertTrue(vm.isAtMaxServers.value)
        assertEquals(c.url, vm.activeServer.value?.serverURL)
        vm.addServer("D", d.url, d.publicKey)
        // The fourth add only sets the limit error and leaves the list at three.
        eventually { vm.errorMessage.value == "Максимум 3 сервера" }
        assertEquals(3, vm.servers.value.size)
    }

}
