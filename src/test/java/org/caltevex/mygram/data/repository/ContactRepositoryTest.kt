/*
 * Tests ContactRepository's per-server contact rows keyed by public key, and the order used to
 * resolve a name. That order is the alias, then a managed name, then the row on the given server,
 * then a row on another server, then the caller's fallback. A second test moves contacts from the
 * old preferences JSON into Room.
 */
package org.caltevex.mygram.data.repository

import android.app.Application
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactRepositoryTest {
    private val db = TestHost.database()
    private val preferences = UserPreferences(TestHost.context)
    private val contacts = ContactRepository(db.contactDao(), db.contactAliasDao(), preferences, Gson(), db)

    @Test
    fun upsertRenamesOnOneServerAndNamesResolveThroughAliasManagedNameAndOtherServers() = runBlocking {
        // A row created by chat activity, not by the user, so isManual is false.
        db.contactDao().upsert(ContactEntity(serverId = "s1", name = "from chat", publicKey = "k", isManual = false))
        // Upserting on s1 renames that row and marks it manual. s2 then gets its own row, so two
        // rows share key k.
        contacts.upsertContact("s1", "Anna", "k")
        contacts.upsertContact("s2", "Anna (work)", "k")
        val rows = db.contactDao().getAllByPublicKey("k")
        assertEquals(2, rows.size)
        assertTrue(rows.all { it.isManual })

        assertEquals("Anna (work)", contacts.resolveContactName("s2", "k"))
        // s3 has no row, so the name from another server is used.
        assertEquals("Anna", contacts.resolveContactName("s3", "k"))
        assertEquals("fallback", contacts.resolveContactName("s1", "nobody", "fallback"))

        // Marking one row managed makes the whole key managed, and its managedName outranks the s2
        // row's own name.
        db.contactDao().upsert(rows.first { it.serverId == "s1" }.copy(isManaged = true, managedName = "Anna MDM"))
        assertTrue(contacts.isManaged("k"))
        assertEquals("Anna MDM", contacts.getContactName("k", "s2"))

        // The alias is trimmed: " Аня " is stored as "Аня".
        contacts.updateAlias("k", " Аня ")
        assertEquals("Аня", contacts.resolveContactName("s2", "k"))
        // An empty alias removes it, and the name falls back to the managed one.
        contacts.updateAlias("k", "")
        assertEquals("Anna MDM", contacts.resolveContactName("s2", "k"))

        contacts.deleteContactAllServers("k")
        assertTrue(db.contactDao().getAllByPublicKey("k").isEmpty())
    }

    @Test
    fun contactsKeptInPreferencesMoveToRoomOnce() = runBlocking {
        // Boris already exists in Room under key b.
        contacts.upsertContact("default", "Boris", "b")
        // Older versions kept the contacts as JSON in the app's preferences file.
        val legacy = """[{"name":"Anna","pushToken":"a"},{"name":"Boris again","pushToken":"b"}]"""
        // Each legacy entry's pushToken becomes the contact's public key.
        TestHost.context.getSharedPreferences("mygram_prefs", 0).edit().putString("contacts", legacy).commit()

        contacts.migrateFromSharedPreferences("default")

        assertEquals("Anna", db.contactDao().getByPublicKey("default", "a")?.name)
        // The name already in Room wins over "Boris again".
        assertEquals("Boris", db.contactDao().getByPublicKey("default", "b")?.name)
        // The legacy JSON is removed, so another run of the migration finds nothing.
        assertEquals(null, preferences.getContactsJson())
    }
}
