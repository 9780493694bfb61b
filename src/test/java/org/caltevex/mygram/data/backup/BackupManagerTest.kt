package org.caltevex.mygram.data.backup

import android.app.Application
import com.google.gson.Gson
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.runBlocking
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupManagerTest {
    private val keychain = TestHost.keychain()

    private fun manager(db: AppDatabase) = BackupManager(TestHost.context, db.contactDao(), keychain, UserPreferences(TestHost.context),
        Gson(), db.contactAliasDao(), db.serverDao(), db.managedPolicyDao(), db)

    @Test
    fun backupRestoresContactsAliasSeedAndSettingsAndSkipsExistingContacts() = runBlocking {
        val source = TestHost.database()
        source.contactDao().upsert(ContactEntity(serverId = "default", name = "Anna", publicKey = "ka"))
        source.contactDao().upsert(ContactEntity(serverId = "default", name = "Boris", publicKey = "kb"))
        source.contactAliasDao().upsert(ContactAliasEntity("ka", "Аня"))
        keychain.saveSeedPhrase("seed words")
        UserPreferences(TestHost.context).saveIceTransportPolicy("relay")
        val backup = manager(source).run { createBackup(getAllContacts(), true, true, "correct horse") }
        listOf("ka", "kb").forEach { source.contactDao().deleteAllByPublicKey(it) }
        source.contactAliasDao().delete("ka")
        source.contactDao().upsert(ContactEntity(serverId = "default", name = "Boris here", publicKey = "kb"))
        keychain.deleteSeedPhrase()

        val preview = manager(source).parseBackup(backup.inputStream(), "correct horse")
        assertEquals(2, preview.contactCount)
        val result = manager(source).restoreBackup(preview)

        assertEquals(1 to 1, result.contactsImported to result.contactsSkipped)
        assertEquals("Anna", source.contactDao().getAllByPublicKey("ka").single().name)
        assertEquals("Аня", source.contactAliasDao().get("ka")?.alias)
        assertEquals("Boris here", source.contactDao().getAllByPublicKey("kb").single().name)
        assertEquals("seed words", keychain.loadSeedPhrase())
        assertEquals("relay", UserPreferences(TestHost.context).getIceTransportPolicy())
    }

    @Test
    fun wrongPasswordAndForeignFilesAreRefused() = runBlocking {
        val backup = manager(TestHost.database()).createBackup(emptyList(), false, false, "correct horse")
        assertThrows(AEADBadTagException::class.java) { manager(TestHost.database()).parseBackup(backup.inputStream(), "wrong") }
        assertThrows(IllegalArgumentException::class.java) {
            manager(TestHost.database()).parseBackup(ByteArray(64).inputStream(), "correct horse")
        }
        Unit
    }
}
