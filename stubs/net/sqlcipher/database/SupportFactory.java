// Stand-in for SQLCipher's SupportFactory (android-database-sqlcipher): SQLCipher's native library
// exists for Android devices only, so this hands on to androidx.sqlite's framework factory and the
// database file is not encrypted. The passphrase is kept but not applied.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] passphrase;
    private final SupportSQLiteOpenHelper.Factory delegate = new FrameworkSQLiteOpenHelperFactory();

    public SupportFactory(byte[] passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // Unlike SQLCipher's factory, the passphrase array is never cleared after use.
        return delegate.create(configuration);
    }
}
