package org.caltevex.mygram

import android.content.Context
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.DatabaseEncryptionManager
import org.caltevex.mygram.di.AppModule
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.stub.keystore.SoftwareAndroidKeyStore
import org.robolectric.RuntimeEnvironment

/** The host's part for tests: the Keystore stand-in, and the app's objects built as AppModule builds them. */
object TestHost {
    val context: Context get() = RuntimeEnvironment.getApplication()

    fun keychain(): KeychainManager {
        SoftwareAndroidKeyStore.install()
        return KeychainManager(context, CryptoManager())
    }

    fun database(keychain: KeychainManager = keychain()): AppDatabase =
        AppModule.provideAppDatabase(context, DatabaseEncryptionManager(keychain))
}
