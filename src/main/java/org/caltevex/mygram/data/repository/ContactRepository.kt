package org.caltevex.mygram.data.repository

import android.util.Log

import androidx.room.withTransaction

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Date

import javax.inject.Inject
import javax.inject.Singleton

import org.caltevex.mygram.data.local.UserPreferences
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.domain.model.Contact

/**
 * Contacts per server (one row per server and public key) and their aliases, which apply on every
 * server. Names resolve as the unified contact list shows them: alias, then the managed name, then
 * the name on the given server, then the name on any server.
 */
@Singleton
class ContactRepository @Inject constructor(
    private val contactDao: ContactDao,
    private val contactAliasDao: ContactAliasDao,
    private val userPreferences: UserPreferences,
    private val gson: Gson,
    private val database: AppDatabase
) {
    companion object {
        private const val TAG = "ContactRepository"
    }

    suspend fun resolveContactName(serverId: String, publicKey: String?, fallback: String? = null): String {
        // A null or blank key cannot be looked up, so only the fallback, then "Unknown", remain.
        val key = publicKey?.takeIf { it.isNotBlank() }
            ?: return fallback?.takeIf { it.isNotBlank() } ?: "Unknown"
        // A non-blank alias wins over every per-server name.
        contactAliasDao.get(key)?.alias?.takeIf { it.isNotBlank() }?.let { return it }
        val entries = contactDao.getAllByPublicKey(key)
        // The first managed row's name applies on every server; when it is null the per-server
        // name is used.
        val managedName = entries.firstOrNull { it.isManaged }?.managedName
        // Prefers the row on the given server, else the first row anywhere; no rows gives null.
        val name = managedName ?: (entries.firstOrNull { it.serverId == serverId } ?: entries.firstOrNull())?.name
        // A blank name falls back the same way as a missing one.
        return name?.takeIf { it.isNotBlank() } ?: fallback?.takeIf { it.isNotBlank() } ?: "Unknown"
    }

    suspend fun getContactName(publicKey: String, serverId: String): String =
        resolveContactName(serverId, publicKey)

    /** Adds the contact to a server's address book, or renames it there and marks it manual. */
    suspend fun upsertContact(serverId: String, name: String, publicKey: String) {
        // Renaming copies the existing row, so its other columns are kept.
        val existing = contactDao.getByPublicKey(serverId, publicKey)
        contactDao.upsert(
            existing?.copy(name = name, isManual = true, updatedAt = Date())
                ?: ContactEntity(serverId = serverId, name = name, publicKey = publicKey)
        )
        Log.d(TAG, "Upserted contact ${publicKey.take(12)}... on server $serverId")
    }

    suspend fun clearUnreadCount(serverId: String, publicKey: String) =
        contactDao.clearUnreadCount(serverId, publicKey)

    suspend fun incrementUnreadCount(serverId: String, publicKey: String) =
        contactDao.incrementUnreadCount(serverId, publicKey)

    /** Moves the contacts kept as JSON in preferences (older versions) into Room, once. */
    suspend fun migrateFromSharedPreferences(serverId: String) {
        // No stored JSON means there is nothing to migrate.
        val json = userPreferences.getContactsJson() ?: return
        val type = object : TypeToken<List<Contact>>() {}.type
        // Gson gives null for empty input, which is treated as no contacts.
        val legacy: List<Contact> = gson.fromJson(json, type) ?: emptyList()
        // One transaction, so a failure part way inserts none of them, and the JSON is not cleared
        // and stays for the next call.
        database.withTransaction {
            for (contact in legacy) {
                // The legacy pushToken is taken as the public key; rows already on this server are
                // left as they are, so a repeated run adds no duplicates.
                if (contactDao.getByPublicKey(serverId, contact.pushToken) == null) {
                    contactDao.upsert(ContactEntity(serverId = serverId, name = contact.name, publicKey = contact.pushToken))
                }
            }
        }
        userPreferences.clearMigratedContacts()
        Log.d(TAG, "✅ Migrated ${legacy.size} contacts to Room")
    }

    suspend fun isManaged(publicKey: String): Boolean =
        contactDao.getAllByPublicKey(publicKey).any { it.isManaged }

    suspend fun deleteContactAllServers(publicKey: String) =
        contactDao.deleteAllByPublicKey(publicKey)

    /** A blank alias clears it, so the base name shows again. */
    suspend fun updateAlias(publicKey: String, alias: String) {
        // The alias is stored trimmed.
        if (alias.isBlank()) contactAliasDao.delete(publicKey)
        else contactAliasDao.upsert(ContactAliasEntity(publicKey, alias.trim()))
    }
}
