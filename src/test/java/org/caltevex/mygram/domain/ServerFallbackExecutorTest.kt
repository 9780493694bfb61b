/*
 * Checks how ServerFallbackExecutor, fed by a ServerPriorityResolver over the same test database,
 * orders and retries servers for a contact's public key. Each test adds servers through
 * ServerRepository and links contacts with key "k" to them. It then runs executeWithFallback with
 * a block that records the server ids it is handed and throws chosen errors. The assertions tie
 * the try order to the contact's priority configs, show a 503 moving on while a 403 stops, and map
 * other outcomes to ServerFallbackError cases.
 */
package org.caltevex.mygram.domain

import android.app.Application
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.data.local.db.entity.ContactServerConfigEntity
import org.caltevex.mygram.data.remote.SignedAPIError
import org.caltevex.mygram.data.repository.ServerRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerFallbackExecutorTest {
    private val db = TestHost.database()
    private val servers = ServerRepository(db.serverDao(), db.contactServerConfigDao(), db)
    private val executor = ServerFallbackExecutor(ServerPriorityResolver(db.serverDao(), db.contactDao(), db.contactServerConfigDao()))

    @Test
    fun serversAreTriedInTheContactsOrderAndAGatewayErrorFallsBack() = runBlocking {
        val first = servers.addServer("A", "https://a.example", "ka")!!
        val second = servers.addServer("B", "https://b.example", "kb")!!
        val third = servers.addServer("C", "https://c.example", "kc")!!
        // The fourth addServer returns null, so only three servers exist for the rest of this
        // test.
        assertNull(servers.addServer("D", "https://d.example", "kd"))
        assertEquals(listOf(first, second, third), db.serverDao().getAll().sortedBy { it.position }.map { it.id })
        listOf(first, second, third).forEach { db.contactDao().upsert(ContactEntity(serverId = it, name = "Anna", publicKey = "k")) }
        // Only third (priority 0) and first (priority 1) get configs; second has a contact row but
        // no config and is never handed to the block before first succeeds.
        db.contactServerConfigDao().upsertConfigs(listOf(
            ContactServerConfigEntity(contactPublicKey = "k", serverId = third, priority = 0),
            ContactServerConfigEntity(contactPublicKey = "k", serverId = first, priority = 1),
        ))

        val tried = mutableListOf<String>()
        val result = executor.executeWithFallback("k") { server ->
            tried += server.id
            // A 503 HttpError counts as the server being unavailable, so the executor goes on to
            // first, whose "sent" becomes the result.
            if (server.id == third) throw SignedAPIError.HttpError(503, null, "unavailable") else "sent"
        }
        assertEquals(listOf(third, first), tried)
        assertEquals(first, result.getOrThrow().serverId)
    }

    @Test
    fun aClientErrorStopsAndNoServerForTheContactIsItsOwnError() = runBlocking {
        val only = servers.addServer("A", "https://a.example", "ka")!!
        val other = servers.addServer("B", "https://b.example", "kb")!!
        listOf(only, other).forEach { db.contactDao().upsert(ContactEntity(serverId = it, name = "Anna", publicKey = "k")) }
        val tried = mutableListOf<String>()
        // With no configs, only the first server is tried: the 403 ends the run at once and that
        // HttpError itself comes back as the failure.
        val refused = executor.executeWithFallback("k") { tried += it.id; throw SignedAPIError.HttpError(403, null, "forbidden") }
        assertEquals(listOf(only), tried)
        assertTrue(refused.exceptionOrNull() is SignedAPIError.HttpError)

        // An IOException from the block ends as AllServersUnavailable, not as the IOException.
        val down = executor.executeWithFallback<String>("k") { throw IOException("down") }
        assertTrue(down.exceptionOrNull() is ServerFallbackError.AllServersUnavailable)
        // A key with no contact rows fails with NoServersConfigured even though the block would
        // succeed.
        assertTrue(executor.executeWithFallback("stranger") { "x" }.exceptionOrNull() is ServerFallbackError.NoServersConfigured)
    }
}
