/*
 * Defines the Room database over nine entity tables at schema version 7, gives one DAO getter per
 * area of data, and builds the database instance. `create` asks `DatabaseEncryptionManager` for a
 * passphrase. With a passphrase, Room opens the file through SQLCipher's `SupportFactory`. Without
 * one, any existing database file is removed and a plain Room database is built. The registered
 * migrations cover each step from version 1 to 7, so an installed database at any of those
 * versions is upgraded step by step when it is opened. `deleteDatabase` removes the main file
 * together with its `-wal` and `-shm` side files.
 */
package org.caltevex.mygram.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File
import net.sqlcipher.database.SupportFactory
import org.caltevex.mygram.data.local.db.dao.CallHistoryDao
import org.caltevex.mygram.data.local.db.dao.ChatKeyDao
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao
import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao
import org.caltevex.mygram.data.local.db.dao.MessageDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.CallHistoryEntity
import org.caltevex.mygram.data.local.db.entity.ChatKeyEntity
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.data.local.db.entity.ContactServerConfigEntity
import org.caltevex.mygram.data.local.db.entity.ManagedPolicyEntity
import org.caltevex.mygram.data.local.db.entity.MediaAttachmentEntity
import org.caltevex.mygram.data.local.db.entity.MessageEntity
import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Raising `version` needs a matching `Migration` added to the list in `create`. If Room finds no
 * path from the installed version, opening the database fails.
 */
@Database(
    entities = [
        ContactEntity::class,
        MessageEntity::class,
        ServerEntity::class,
        ChatKeyEntity::class,
        MediaAttachmentEntity::class,
        CallHistoryEntity::class,
        ContactServerConfigEntity::class,
        ContactAliasEntity::class,
        ManagedPolicyEntity::class,
    ],
    version = 7,
    exportSchema = true,
)
/**
 * Lets entity fields of type `Date` and `List<Float>` be stored as `Long` and comma-joined
 * `String` columns.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun contactDao(): ContactDao
    abstract fun messageDao(): MessageDao
    abstract fun serverDao(): ServerDao
    abstract fun chatKeyDao(): ChatKeyDao
    abstract fun mediaAttachmentDao(): MediaAttachmentDao
    abstract fun callHistoryDao(): CallHistoryDao
    abstract fun contactServerConfigDao(): ContactServerConfigDao
    abstract fun contactAliasDao(): ContactAliasDao
    abstract fun managedPolicyDao(): ManagedPolicyDao

    companion object {
        /**
         * The same name is used by the Room builder, by the file-existence check in `create` and
         * by `deleteDatabase`, so all three follow any change to it.
         */
        const val DATABASE_NAME = "mygram.db"

        /**
         * Room schema version 2 → 3 migration.
         * Adds `name` column to `servers`.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite's `ADD COLUMN` accepts `NOT NULL` only with a non-null default, so
                // existing servers get an empty name.
                db.execSQL("ALTER TABLE servers ADD COLUMN name TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Room schema version 1 → 2 migration.
         * Adds `isEncrypted` column to the `messages` table.
         * Existing rows default to 0 (false).
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing messages are read as not encrypted.
                db.execSQL("ALTER TABLE messages ADD COLUMN isEncrypted INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Room schema version 3 → 4 migration.
         * Creates the `contact_server_config` table for per-contact server preferences.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // 1. Create table and indices
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS contact_server_config (
                        id TEXT NOT NULL PRIMARY KEY,
                        contactPublicKey TEXT NOT NULL,
                        serverId TEXT NOT NULL,
                        priority INTEGER NOT NULL DEFAULT 0,
                        isEnabled INTEGER NOT NULL DEFAULT 1
                    )
                """.trimIndent())
                // These index names follow Room's `index_<table>_<columns>` pattern. Room checks
                // them against the entity's declared indices after migrating, so a different name
                // fails that check.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_contact_server_config_contactPublicKey ON contact_server_config (contactPublicKey)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_contact_server_config_serverId ON contact_server_config (serverId)")
                // Allows at most one config row per contact and server pair.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_contact_server_config_contactPublicKey_serverId ON contact_server_config (contactPublicKey, serverId)")
            }
        }

        /**
         * Room schema version 5 → 6 migration.
         * Adds `isEnabled` column to the `servers` table.
         * Existing rows default to 1 (true).
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every server that existed before this step starts out enabled.
                db.execSQL("ALTER TABLE servers ADD COLUMN isEnabled INTEGER NOT NULL DEFAULT 1")
            }
        }

        /**
         * Room schema version 6 → 7 migration.
         * Adds three columns to `contacts` (isManual, isManaged, managedName),
         * two to `servers` (managedId, isManaged), the new `contact_aliases`
         * table and the `managed_policy` table.
         * All pre-existing contacts default to manual.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Contacts
                db.execSQL("ALTER TABLE contacts ADD COLUMN isManual INTEGER NOT NULL DEFAULT 1")
                // Existing contacts end up with isManual = 1 and isManaged = 0.
                db.execSQL("ALTER TABLE contacts ADD COLUMN isManaged INTEGER NOT NULL DEFAULT 0")
                // No default is given, so existing rows hold NULL here, and likewise for
                // `managedId` below.
                db.execSQL("ALTER TABLE contacts ADD COLUMN managedName TEXT")

                // Servers
                db.execSQL("ALTER TABLE servers ADD COLUMN managedId TEXT")
                db.execSQL("ALTER TABLE servers ADD COLUMN isManaged INTEGER NOT NULL DEFAULT 0")

                // Aliases
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS contact_aliases ("
                        + "publicKey TEXT NOT NULL PRIMARY KEY, "
                        + "alias TEXT NOT NULL)"
                )

                // Managed policy state singleton
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS managed_policy ("
                        + "id INTEGER NOT NULL PRIMARY KEY, "
                        + "revision INTEGER NOT NULL, "
                        + "contentHash TEXT NOT NULL, "
                        + "managed INTEGER NOT NULL, "
                        + "appliedAt INTEGER NOT NULL, "
                        + "contactsApplied INTEGER NOT NULL, "
                        + "iceTransportPolicy TEXT)"
                )
            }
        }

        /**
         * The database file is named by `DATABASE_NAME` and opened with the key derived from the
         * stored seed phrase. Callers use the returned instance's DAO getters.
         */
        fun create(
            context: Context,
            encryptionManager: DatabaseEncryptionManager,
        ): AppDatabase {
            // Null when no seed phrase is stored. Otherwise this is a 32-byte key.
            val passphrase = encryptionManager.getDatabasePassphrase()
            val appContext = context.applicationContext
            // If no passphrase is available but a DB file exists, delete the existing DB
            if (passphrase == null) {
                // The existing file is deleted whatever it holds, so the plain database built
                // below starts empty.
                val dbFile = appContext.getDatabasePath(DATABASE_NAME)
                if (dbFile.exists()) {
                    deleteDatabase(appContext)
                }
            }
            val builder = Room.databaseBuilder(
                appContext,
                AppDatabase::class.java,
                DATABASE_NAME,
            )
            // Only this branch routes Room through SQLCipher. When the passphrase is null, the
            // builder keeps Room's default open helper.
            passphrase?.let { builder.openHelperFactory(SupportFactory(it)) }
            // Room chains migrations by their from and to versions, not by list order. For
            // example, a version-4 file runs 4→5, 5→6 and 6→7 in turn.
            return builder
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7)
                .build()
        }

        fun deleteDatabase(context: Context) {
            val appContext = context.applicationContext
            // `Context.deleteDatabase` removes the file from the app's database directory.
            appContext.deleteDatabase(DATABASE_NAME)
            // Also remove WAL/SHM files
            val dbFile = appContext.getDatabasePath(DATABASE_NAME)
            // `File.delete` returns false without throwing when the side file is absent, so this
            // is harmless when no write-ahead log was left behind.
            File("${dbFile.path}-wal").delete()
            File("${dbFile.path}-shm").delete()
        }

        /**
         * Room schema version 4 → 5 migration.
         * Adds nullable `color` column to `servers`.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // This property is declared below `create`, but the companion initializes all its
            // properties before `create` can run, so it is set by the time `addMigrations` reads
            // it.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable with no default, so every existing server gets NULL for `color`.
                db.execSQL("ALTER TABLE servers ADD COLUMN color TEXT")
            }
        }
    }
}
