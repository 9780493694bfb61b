/*
 * Drives ManagedConfigurationRepository directly with parsed configurations against a fresh
 * database. Servers and the ICE policy are written at once, but managed contacts wait until
 * accountReady is true. needsApply reports whether a configuration still has work to do. It throws
 * when a revision is reused with different content or is older than the one already applied.
 */
package org.caltevex.mygram.data.mdm

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.domain.mdm.ManagedConfigurationParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagedConfigurationRepositoryTest {
    private val crypto = CryptoManager()
    private fun key() = crypto.exportPublicKey(crypto.generateKeyPair(crypto.generateSeedPhrase()).public)

    @Test
    fun configurationIsAppliedOnceAndContactsWaitForTheAccount() = runBlocking {
        val db = TestHost.database()
        val repository = ManagedConfigurationRepository(db)
        // The user's own active server exists before the configuration arrives, as in a real
        // takeover.
        db.serverDao().upsert(ServerEntity(id = "mine", name = "Mine", serverURL = "https://own.example", isActive = true))
        val contactKey = key()
        val serverKey = key()
        fun config(revision: Int, name: String) = ManagedConfigurationParser.parse("""{"schemaVersion":1,"revision":$revision,
            "managed":true,"servers":[{"id":"hq","name":"HQ","url":"https://hq.example","publicKey":"$serverKey"}],
            "activeServerId":"hq","contacts":[{"publicKey":"$contactKey","name":"$name","serverIds":["hq"]}],"iceTransportPolicy":"relay"}""")
        val first = config(1, "Anna")

        repository.apply(first, ownKey = null, accountReady = false)
        // Managed server ids get an mdm: prefix: config id hq is stored as mdm:hq.
        assertEquals(listOf("mdm:hq"), db.serverDao().getAll().filter { it.isManaged && it.isActive }.map { it.id })
        // No contacts yet, because the account is not ready.
        assertTrue(db.contactDao().getAll().isEmpty())
        assertEquals("relay", db.managedPolicyDao().get()?.iceTransportPolicy)
        // With accountReady false nothing more is pending. The same configuration becomes pending
        // once the account is ready, because its contacts were held back.
        assertFalse(repository.needsApply(first, accountReady = false))

        assertTrue(repository.needsApply(first, accountReady = true))
        repository.apply(first, ownKey = null, accountReady = true)
        assertEquals("Anna", db.contactDao().getAll().single { it.isManaged }.managedName)
        assertFalse(repository.needsApply(first, accountReady = true))

        // Revision 1 with a changed contact name is an error, not a no-op.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.needsApply(config(1, "Changed"), true) } }
        repository.apply(config(2, "Anna B"), ownKey = null, accountReady = true)
        assertEquals("Anna B", db.contactDao().getAll().single { it.isManaged }.managedName)
        // Going back to revision 1 after revision 2 is refused too.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repository.needsApply(first, true) } }
        // Keeps runBlocking's result Unit instead of the last assertThrows value, since JUnit
        // needs a void test method.
        Unit
    }
}
