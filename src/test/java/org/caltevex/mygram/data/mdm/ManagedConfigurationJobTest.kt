/*
 * Runs the whole managed-configuration path inside the real application. A JSON setting placed in
 * the HeadwindMDM object is picked up when the activity starts or on refresh, and its servers,
 * contacts and ICE policy end up in the app's database and UserRepository. Two TLS stub servers
 * play branch and hq. Alice is registered on hq first, so the configuration takes over a server
 * the user already entered. Results are read only through the DAOs, UserRepository flows and
 * managedConfiguration's status text, polled with eventually because the work runs in the
 * background.
 */
package org.caltevex.mygram.data.mdm

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import com.hmdm.HeadwindMDM
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.MyGramApplication
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.domain.model.IceTransportPolicyOption
import org.caltevex.mygram.domain.mdm.ManagedConfigurationParser
import org.caltevex.mygram.service.FcmService
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.caltevex.mygram.stub.server.StubServer
import org.caltevex.mygram.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The MDM job through the app: the user's server (an HTTPS stand-in, entered with the key as the
 * MDM lists it) is taken over by the mygram_config that Headwind's launcher (stand-in) hands over.
 */
@RunWith(RobolectricTestRunner::class)
class ManagedConfigurationJobTest {
    companion object {
        /**
         * Runs once, before any test builds its stub servers or touches the app's keys.
         */
        @BeforeClass @JvmStatic fun host() { SoftwareAndroidKeyStore.install(); StubServer.trustTls() }
    }

    private val branch = StubServer(tls = true).start()
    private val hq = StubServer(tls = true).start()
    private val app = RuntimeEnvironment.getApplication() as MyGramApplication
    /**
     * The DAO comes from an FcmService built by Robolectric, so the test reads the same open
     * database as the app.
     */
    private val db = TestHost.database(Robolectric.buildService(FcmService::class.java).create().get().serverDao)
    private val mdm = HeadwindMDM.getInstance()
    private val bob = key("bob")

    /**
     * Clears the setting so the next test starts unmanaged, and closes both stub servers.
     */
    @After fun stop() { mdm.setString(ManagedConfigurationParser.SETTING, null); listOf(branch, hq).forEach { it.close() } }

    /**
     * Derives a public key from a seed the way the app does. bob is the contact key the
     * configuration lists.
     */
    private fun key(seed: String) = app.cryptoManager.exportPublicKey(app.cryptoManager.generateKeyPair(seed).public)
    /**
     * Uses the stub's rawPublicKey, the form the configuration carries, rather than publicKey.
     */
    private fun server(id: String, s: StubServer) = """{"id":"$id","name":"$id","url":"${s.url}","publicKey":"${s.rawPublicKey}"}"""
    /**
     * By default both servers are listed. Callers can pass a shorter list, as revision 2 does with
     * hq alone.
     */
    private fun config(revision: Int, name: String, servers: String = server("branch", branch) + "," + server("hq", hq)) = """{"schemaVersion":1,"revision":$revision,"managed":true,
        "servers":[$servers],
        "activeServerId":"hq","contacts":[{"publicKey":"$bob","name":"$name","serverIds":["hq"]}],"iceTransportPolicy":"relay"}"""
    private fun servers() = runBlocking { db.serverDao().getAll() }
    private fun bob() = runBlocking { db.contactDao().getAllByPublicKey(bob) }.singleOrNull()
    /**
     * Makes Headwind's launcher receiver the device owner through Robolectric's shadow. The second
     * test leaves this out.
     */
    private fun ownerIsHeadwind() = shadowOf(app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
        .setDeviceOwner(ComponentName("com.hmdm.launcher", "com.hmdm.launcher.AdminReceiver"))

    /**
     * Registers Alice on hq the way an ordinary user would, before any MDM setting is read.
     */
    private fun registerAlice() {
        app.keychainManager.saveSeedPhrase("alice")
        app.keychainManager.saveKeyPair(app.cryptoManager.generateKeyPair("alice"))
        app.userRepository.saveServerConfig(hq.url, hq.rawPublicKey)
        app.userRepository.saveProfile("Alice", "")
        app.userRepository.saveRegistrationComplete()
    }

    @Test
    fun configurationIsAppliedOnStartRefreshedAndReleased() {
        registerAlice()
        ownerIsHeadwind()
        mdm.setString(ManagedConfigurationParser.SETTING, config(1, "Bob"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The configuration's activeServerId decides the active flags: hq is active and branch is
        // not.
        eventually { servers().map { it.managedId to it.isActive }.toSet() == setOf("branch" to false, "hq" to true) && bob()?.isManaged == true }
        assertEquals(IceTransportPolicyOption.RELAY, app.userRepository.iceTransportPolicy.value)
        // Each managed server, active or not, is registered with its own key; the 30 s timer retries.
        eventually { app.managedConfiguration.status.value == "Управляется Headwind · ревизия 1" || false.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)) } }
        val token = app.pushTokenManager.currentTokenOrLastSaved()
        // Alice's push token must appear under her key on both stub servers.
        assertTrue(listOf(branch, hq).all { token in it.pushTokens[key("alice")].orEmpty() })

        // Revision 2 renames Bob and lists only hq.
        mdm.setString(ManagedConfigurationParser.SETTING, config(2, "Bob B", server("hq", hq)))
        eventually { bob()?.managedName == "Bob B" && app.managedConfiguration.status.value == "Управляется Headwind · ревизия 2" }

        // Revision 3 continues the sequence. The repository test shows that a reused or lower
        // revision is refused.
        mdm.setString(ManagedConfigurationParser.SETTING, """{"schemaVersion":1,"revision":3,"managed":false}""")
        eventually { app.managedConfiguration.status.value == "Управление MDM отключено. Настройки доступны для изменения" }
        assertTrue(servers().none { it.isManaged } && bob()?.isManaged == false)
        assertEquals(IceTransportPolicyOption.ALL, app.userRepository.iceTransportPolicy.value)
    }

    @Test
    fun withoutTrustedOwnerTheConfigurationIsIgnored() {
        registerAlice()
        // No ownerIsHeadwind call, so no device owner is set.
        mdm.setString(ManagedConfigurationParser.SETTING, config(1, "Bob"))
        // Called directly, since no activity starts the job in this test.
        app.managedConfiguration.refresh()
        eventually { app.managedConfiguration.initialCheck.isCompleted }
        // Advancing 31 s lets the retry timer fire, so a later attempt gets its chance to apply
        // the configuration too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertNull(runBlocking { db.managedPolicyDao().get() })
        assertTrue(servers().none { it.isManaged })
    }

    /**
     * Unlike TestHost.eventually, a condition that throws counts as false, and the looper's clock
     * advances 20 ms each round so posted delays make progress. The timeout message includes the
     * current status.
     */
    private fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "timed out: ${app.managedConfiguration.status.value}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
