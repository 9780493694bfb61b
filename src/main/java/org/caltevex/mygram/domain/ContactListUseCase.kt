package org.caltevex.mygram.domain

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.domain.model.Contact

@Singleton
class ContactListUseCase @Inject constructor(
    private val contactDao: ContactDao,
    private val serverDao: ServerDao,
    private val aliasDao: ContactAliasDao
) {
    /**
     * Observes all contacts across all enabled servers and unifies them by publicKey.
     * Results are sorted with contacts that have a last message date first, most recent first.
     */
    fun observeUnifiedContacts(): Flow<List<Contact>> {
        // This emits nothing until all three sources have emitted once, then rebuilds the whole
        // list whenever any of them changes.
        return combine(
            contactDao.observeAllContacts(),
            serverDao.observeServers(),
            aliasDao.observeAll()
        ) { contacts, servers, aliases ->
            val aliasMap = aliases.associate { it.publicKey to it.alias }
            buildUnifiedList(contacts, servers, aliasMap)
        }
    }

    internal fun buildUnifiedList(
        contacts: List<ContactEntity>,
        servers: List<ServerEntity>,
        aliases: Map<String, String> = emptyMap()
    ): List<Contact> {
        if (contacts.isEmpty()) return emptyList()

        val enabledServerIds = servers.filter { it.isEnabled }.map { it.id }.toSet()
        // Every filtered contact has an enabled serverId, so the Int.MAX_VALUE fallback below only
        // matters for entries outside that set.
        val serverPositionMap = servers.filter { it.isEnabled }.associate { it.id to it.position }

        // Only include contacts from enabled servers that are manual, managed or have messages
        val filteredContacts = contacts.filter {
            // A contact on a disabled server is dropped even if it is managed or manual.
            it.serverId in enabledServerIds &&
                (it.isManual || it.isManaged || it.lastMessageDate != null)
        }

        // Unify by publicKey - combine across servers
        val grouped = filteredContacts.groupBy { it.publicKey }

        // groupBy keeps first-appearance order, and the final sort is stable, so contacts with
        // equal dates (or none) stay in that order.
        val result = grouped.map { (publicKey, entries) ->
            // Order entries by server position (lowest position = highest priority)
            val sortedEntries = entries.sortedBy { entry ->
                serverPositionMap[entry.serverId] ?: Int.MAX_VALUE
            }

            // Entries are already ordered by position, so the managed entry from the
            // highest-priority server wins. If its managedName is null, the name falls back to the
            // first entry's name.
            val managed = sortedEntries.firstOrNull { it.isManaged }

            // Managed name wins, otherwise the name from the highest-priority server
            val baseName = managed?.managedName ?: sortedEntries.firstOrNull()?.name ?: ""

            // Custom alias overrides everything
            val customAlias = aliases[publicKey]?.takeIf { it.isNotBlank() }

            // A blank alias was already discarded above, so it never hides the base name.
            val name = customAlias ?: baseName

            // Counts and dates merge across every server entry. unreadCount is summed,
            // lastMessageDate is the latest non-null value (null if none), and isArchived holds
            // only when no entry is manual or managed.
            Contact(
                name = name,
                pushToken = publicKey,
                unreadCount = entries.sumOf { it.unreadCount },
                serverIds = entries.map { it.serverId },
                lastMessageDate = entries.mapNotNull { it.lastMessageDate }.maxOrNull(),
                baseName = baseName,
                alias = customAlias,
                isManaged = managed != null,
                isManual = entries.any { it.isManual },
                isArchived = entries.none { it.isManual || it.isManaged }
            )
        }

        // Sort: contacts with a last message date first, then by lastMessageDate descending
        return result.sortedWith(
            compareBy<Contact>(
                { it.lastMessageDate == null },
                { -(it.lastMessageDate?.time ?: 0L) }
            )
        )
    }
}
