/*
 * Creates the database from scratch with the passphrase taken from the keychain's seed. It then
 * rewinds the file by hand to schema version 6 and reopens it, so Room runs the 6 -> 7 migration.
 * The checks read the contact row that existed before and use the tables and columns the migration
 * adds back.
 */
package org.caltevex.mygram.data.local.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.domain.CryptoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {

    @Test
    fun opensThroughCreateWithTheSeedPassphraseAndMigratesVersion6() = runBlocking {
        val keychain = TestHost.keychain()
        // The seed is stored before the database is opened, because the passphrase comes from the
        // keychain.
        keychain.saveSeedPhrase(CryptoManager().generateSeedPhrase())
        val fresh = TestHost.database(keychain)
        fresh.contactDao().upsert(ContactEntity(serverId = "default", name = "Anna", publicKey = "k1"))
        // Closed before raw SQLite opens the same file.
        fresh.close()

        // Turn the file back into a version-6 database: the 6 -> 7 additions removed.
        val path = TestHost.context.getDatabasePath(AppDatabase.DATABASE_NAME).path
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            listOf("DROP TABLE contact_aliases", "DROP TABLE managed_policy",
                "ALTER TABLE contacts DROP COLUMN isManual", "ALTER TABLE contacts DROP COLUMN isManaged",
                "ALTER TABLE contacts DROP COLUMN managedName", "ALTER TABLE servers DROP COLUMN managedId",
                "ALTER TABLE servers DROP COLUMN isManaged").forEach(db::execSQL)
            // Sets SQLite's user_version, which Room compares with its schema version to choose
            // the migrations to run on the next open.
            db.version = 6
        }

        // Reopening with the same keychain runs the migration on open.
        val migrated = TestHost.database(keychain)
        val contact = migrated.contactDao().getByPublicKey("default", "k1")!!
        // Rows that existed before the migration come out marked manual and not managed.
        assertTrue(contact.isManual)
        assertEquals(false, contact.isManaged)
        // The recreated contact_aliases table accepts and returns a Cyrillic alias.
        migrated.contactAliasDao().upsert(ContactAliasEntity("k1", "Аня"))
        assertEquals("Аня", migrated.contactAliasDao().get("k1")?.alias)
        // The recreated managed_policy table starts empty.
        assertNull(migrated.managedPolicyDao().get())
        migrated.close()
    }
}
