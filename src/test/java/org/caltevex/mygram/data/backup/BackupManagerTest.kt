/*
 * Checks that BackupManager.parseBackup rejects input by its size and its header, with a distinct
 * IllegalArgumentException message for each case. The manager is wired to a fresh database from
 * TestHost.
 */
package org.caltevex.mygram.data.backup

import android.app.Application
import com.google.gson.Gson
import org.caltevex.mygram.TestHost
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupManagerTest {
    /**
     * Created once per test instance. TestHost.keychain installs the software Keystore before
     * KeychainManager is built.
     */
    private val keychain = TestHost.keychain()

    private fun manager(db: AppDatabase) = BackupManager(TestHost.context, db.contactDao(), keychain, UserPreferences(TestHost.context),
        Gson(), db.contactAliasDao(), db.serverDao(), db.managedPolicyDao(), db)

    /** The header is checked before any decryption (a wrong password is refused through the restore screen, in ProfileBackupTest). */
    @Test
    fun shortAndForeignFilesAreRefused() {
        // 49 zero bytes fail the size check. 64 zero bytes pass it and fail the format check
        // instead, so each expected message belongs to exactly one input.
        for ((bytes, message) in listOf(ByteArray(49) to "File too small to be a valid backup", ByteArray(64) to "Not a valid .mgbak file")) {
            // Each case gets a new database. The password is never reached, because both inputs
            // fail first.
            val error = assertThrows(IllegalArgumentException::class.java) { manager(TestHost.database()).parseBackup(bytes.inputStream(), "correct horse") }
            assertEquals(message, error.message)
        }
    }
}
