package org.caltevex.mygram

import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.DatabaseEncryptionManager
import org.caltevex.mygram.data.repository.CallHistoryRepository
import org.caltevex.mygram.data.repository.ChatKeyRepository
import org.caltevex.mygram.data.repository.ContactRepository
import org.caltevex.mygram.data.repository.MessageRepository
import org.caltevex.mygram.data.repository.ServerRepository
import org.caltevex.mygram.data.repository.UserRepository
import org.caltevex.mygram.di.AppModule
import org.caltevex.mygram.domain.ContactListUseCase
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part for tests: the Keystore stand-in, and the app's objects built as AppModule builds them. */
object TestHost {
    val context: Context get() = RuntimeEnvironment.getApplication()

    fun keychain(): KeychainManager {
        // Must be installed before KeychainManager is built, because the keychain keeps its keys
        // in the Keystore.
        SoftwareAndroidKeyStore.install()
        return KeychainManager(context, CryptoManager())
    }

    /**
     * Opened through the app's own provider, so encryption and migrations match the app's
     * database.
     */
    fun database(keychain: KeychainManager = keychain()): AppDatabase =
        AppModule.provideAppDatabase(context, DatabaseEncryptionManager(keychain))

    /** The database the app's component opened, read off one of its DAOs (a second instance would delete a file without passphrase). */
    fun database(dao: Any): AppDatabase = dao.javaClass.getDeclaredField("__db").apply { isAccessible = true }.get(dao) as AppDatabase

    /** UserRepository wired as the Dagger component wires it. */
    fun userRepository(db: AppDatabase, keychain: KeychainManager, crypto: CryptoManager = CryptoManager()): UserRepository {
        // Fresh preferences and Gson; state is shared with other objects only through the
        // application context's files.
        val preferences = UserPreferences(context)
        val gson = Gson()
        return UserRepository(preferences, gson, context, crypto, keychain,
            ContactRepository(db.contactDao(), db.contactAliasDao(), preferences, gson, db),
            CallHistoryRepository(db.callHistoryDao(), preferences, gson), ChatKeyRepository(db.chatKeyDao(), keychain),
            MessageRepository(db.messageDao(), db.mediaAttachmentDao()), ServerRepository(db.serverDao(), db.contactServerConfigDao(), db),
            ContactListUseCase(db.contactDao(), db.serverDao(), db.contactAliasDao()), db.contactServerConfigDao(), db.managedPolicyDao(), db)
    }

    /** Waits up to 30 s for the app's background work, running the main looper meanwhile. */
    fun eventually(condition: () -> Boolean) {
        // Deadline of 30_000 ms, that is 30 s; the check below fails the test with a message once
        // it has passed.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // Runs work posted to the main looper; the 20 ms sleep lets background threads move
            // on.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Another identity on this device: the keychain holds its seed phrase and key pair. */
    fun become(keychain: KeychainManager, crypto: CryptoManager, seed: String) {
        // The key pair is derived from the seed, so the same seed always brings back the same
        // identity.
        keychain.saveSeedPhrase(seed)
        keychain.saveKeyPair(crypto.generateKeyPair(seed))
    }
}
