/*
 * Saves a seed phrase, the key pair derived from it and a chat key for one peer. It reads them
 * back through a second KeychainManager on the same context, then wipes everything.
 */
package org.caltevex.mygram.data.local

import android.app.Application
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.domain.CryptoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeychainManagerTest {
    private val crypto = CryptoManager()

    @Test
    fun seedDerivedKeysSeedAndChatKeyRoundTripAndAreDeleted() {
        val keychain = TestHost.keychain()
        val seed = crypto.generateSeedPhrase()
        val keyPair = crypto.generateKeyPair(seed)
        // Each save returns a Boolean. && stops at the first false, so the assertion fails on
        // whichever save failed.
        assertTrue(keychain.saveSeedPhrase(seed) && keychain.saveKeyPair(keyPair) && keychain.saveChatKey("peer", "chat-key"))

        // A second instance proves the values live in persistent storage, not only in the first
        // object.
        val reopened = KeychainManager(TestHost.context, crypto)
        assertEquals(seed, reopened.loadSeedPhrase())
        assertEquals(crypto.exportPublicKey(keyPair.public), crypto.exportPublicKey(reopened.loadKeyPair()!!.public))
        // The seed alone rebuilds the same public key, so the key pair is fully determined by the
        // seed.
        assertEquals(crypto.exportPublicKey(keyPair.public), crypto.exportPublicKey(crypto.generateKeyPair(seed).public))
        assertEquals("chat-key", reopened.loadChatKey("peer"))

        // deleteAllKeys reports success as true. The two checks below then confirm that nothing
        // remains.
        assertTrue(reopened.deleteAllKeys())
        assertFalse(reopened.hasKeys())
        assertNull(reopened.loadSeedPhrase())
    }
}
