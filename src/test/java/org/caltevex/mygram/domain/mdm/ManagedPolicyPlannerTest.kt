/*
 * Exercises ManagedConfigurationParser and ManagedPolicyPlanner without a database. JSON is parsed
 * into a config, and plan takes that config together with the current ServerEntity and
 * ContactEntity lists and returns the rows to write. One test shows a managed config adopting an
 * existing server and adding its contacts. Another shows managed false turning managed rows back
 * into manual ones. A third feeds single-edit variants of a valid document and expects each one to
 * be rejected.
 */
package org.caltevex.mygram.domain.mdm

import android.app.Application
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The planner needs no Hilt component, so the plain Application hosts this test.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagedPolicyPlannerTest {

    /**
     * Builds a fresh P-256 public key as Base64 of an uncompressed point: a prefix byte 4, then X
     * and Y as 32 bytes each.
     */
    private fun p256Key(): String {
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"))
        val point = (generator.generateKeyPair().public as ECPublicKey).w
        // BigInteger.toByteArray can add a sign byte (33 bytes) or drop leading zeros;
        // takeLast(32) removes the sign byte, and the zero-filled prefix pads the short case, e.g.
        // a 31-byte value gets one zero byte in front.
        fun fixed(value: BigInteger) = value.toByteArray().takeLast(32).toByteArray().let { ByteArray(32 - it.size) + it }
        return Base64.getEncoder().encodeToString(byteArrayOf(4) + fixed(point.affineX) + fixed(point.affineY))
    }

    @Test
    fun parsedConfigurationTakesOverMatchingServerAndAddsManagedContacts() {
        val serverKey = p256Key()
        val contactKey = p256Key()
        val raw = """{"schemaVersion":1,"revision":7,"managed":true,
            "servers":[{"id":"main","name":"Office","url":"https://chat.example.org/","publicKey":"$serverKey"}],
            "activeServerId":"main",
            "contacts":[{"publicKey":"$contactKey","name":"Anna","serverIds":["main"]}],
            "iceTransportPolicy":"relay"}"""
        val config = ManagedConfigurationParser.parse(raw)
        // manual matches the config's server by key and by a URL that differs only by the trailing
        // slash; other has no key and a different URL.
        val manual = ServerEntity(id = "s1", name = "Mine", serverURL = "https://chat.example.org", serverPublicKey = serverKey, position = 2)
        val other = ServerEntity(id = "s2", name = "Other", serverURL = "https://other.example.org", position = 0)

        // No contacts exist yet, and no own key is given, so every contact in the result comes
        // from the config.
        val changes = ManagedPolicyPlanner.plan(config, listOf(manual, other), emptyList(), emptyMap(), ownKey = null)

        val servers = changes.servers.associateBy { it.id }
        assertTrue(servers.getValue("s1").isManaged)
        assertEquals("main", servers.getValue("s1").managedId)
        assertTrue(servers.getValue("s1").isActive)
        // The adopted server moves from position 2 to 0 and the other from 0 to 1, putting the
        // managed server first here.
        assertEquals(0, servers.getValue("s1").position)
        assertFalse(servers.getValue("s2").isManaged)
        assertEquals(1, servers.getValue("s2").position)
        val contact = changes.contacts.single()
        // The contact points at s1, the local id of the adopted server, not at the config's id
        // main.
        assertEquals("s1" to contactKey, contact.serverId to contact.publicKey)
        assertTrue(contact.isManaged)
        assertEquals("Anna", contact.managedName)
    }

    @Test
    fun releasedConfigurationKeepsTheManagedNameAsManualContact() {
        // The config lists no servers or contacts; managed false alone releases the rows that were
        // managed.
        val released = ManagedConfigurationParser.parse("""{"schemaVersion":1,"revision":8,"managed":false}""")
        val contact = ContactEntity(serverId = "s1", name = "Anna", publicKey = "k", isManual = false, isManaged = true, managedName = "Anna (MDM)")

        val changes = ManagedPolicyPlanner.plan(released, listOf(ServerEntity(id = "s1", isManaged = true)), listOf(contact), emptyMap(), null)

        assertFalse(changes.servers.single().isManaged)
        with(changes.contacts.single()) {
            // The managed name becomes the contact's plain name, replacing "Anna".
            assertEquals("Anna (MDM)", name)
            assertTrue(isManual)
            assertFalse(isManaged)
        }
    }

    @Test
    fun malformedConfigurationsAreRejected() {
        val key = p256Key()
        val valid = """{"schemaVersion":1,"revision":2,"managed":true,"servers":[{"id":"hq","name":"HQ","url":"https://hq.example",
            "publicKey":"$key"}],"activeServerId":"hq","contacts":[{"publicKey":"$key","name":"Anna","serverIds":["hq"]}]}"""
        ManagedConfigurationParser.parse(valid)
        // Each pair is one edit to the valid text: plain http, a repeated revision key, managed as
        // a string, an unknown server field, a contact naming an unknown server id, a short public
        // key, and a missing final brace; the edited text is also the assertion message.
        listOf("https:" to "http:", "\"revision\":2" to "\"revision\":2,\"revision\":3", "\"managed\":true" to "\"managed\":\"true\"",
            "\"id\":\"hq\"" to "\"id\":\"hq\",\"port\":1", "[\"hq\"]" to "[\"other\"]", "\"publicKey\":\"$key\"}]," to "\"publicKey\":\"AAAA\"}],",
            "}]}" to "}]").forEach { (from, to) ->
            assertThrows(to, IllegalArgumentException::class.java) { ManagedConfigurationParser.parse(valid.replace(from, to)) }
        }
    }
}
