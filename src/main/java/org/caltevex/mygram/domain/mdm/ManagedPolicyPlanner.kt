/*
 * Works out which server, contact and alias rows should be stored after a managed configuration is
 * applied, and only returns them without saving anything. When management is off, managed rows
 * become manual ones. Otherwise each configured server is matched to an existing row or a new one,
 * and leftover servers are placed after them. The limit on enabled servers is checked. Configured
 * contacts are then attached to the chosen server ids, and aliases are suggested from manual
 * names.
 */
package org.caltevex.mygram.domain.mdm

import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.data.local.db.entity.ServerEntity

object ManagedPolicyPlanner {
    fun plan(
        config: ManagedConfiguration,
        servers: List<ServerEntity>,
        contacts: List<ContactEntity>,
        aliases: Map<String, String>,
        ownKey: String?,
    ): ManagedPolicyChanges {
        // With management off, servers only lose their managed flag and no aliases are returned.
        if (!config.managed) {
            // Без MDM управляемые контакты становятся ручными и сохраняют MDM-имя.
            return ManagedPolicyChanges(
                servers = servers.map { it.copy(isManaged = false) },
                contacts = contacts.map { contact ->
                    if (!contact.isManaged) return@map contact
                    // A contact that is both manual and managed keeps its own name. Otherwise the
                    // managed name is used, falling back to the stored name when managedName is
                    // null.
                    val name = if (contact.isManual) contact.name else contact.managedName ?: contact.name
                    contact.copy(
                        name = name,
                        isManual = true,
                        isManaged = false,
                        managedName = null,
                    )
                },
                aliases = emptyList(),
            )
        }

        val result = servers.associateBy { it.id }.toMutableMap()
        val selected = linkedMapOf<String, String>()
        config.servers.forEachIndexed { position, managed ->
            val old = servers.firstOrNull { it.managedId == managed.id }
                ?: servers.firstOrNull {
                    it.managedId == null &&
                        it.serverURL.trimEnd('/') == managed.url &&
                        it.serverPublicKey == managed.publicKey
                }
            // New rows get an id built from the managed id, for example "mdm:a" for managed id
            // "a".
            val id = old?.id ?: "mdm:${managed.id}"
            val entity = (old ?: ServerEntity(id = id)).copy(
                name = managed.name,
                serverURL = managed.url,
                serverPublicKey = managed.publicKey,
                isActive = managed.id == config.activeServerId,
                position = position,
                isManaged = true,
                managedId = managed.id,
                isEnabled = true,
            )
            // Maps each managed id to its stored row id, and contacts look up their serverIds here
            // later.
            selected[managed.id] = entity.id
            result[entity.id] = entity
        }
        val selectedIds = selected.values.toSet()
        // Leftover servers keep their relative order after all configured ones. With 2 configured
        // servers they take positions 2, 3 and so on. Leftovers that were managed are disabled,
        // while manual ones keep their enabled state.
        servers.filter { it.id !in selectedIds }.sortedBy { it.position }.forEachIndexed { index, server ->
            result[server.id] = server.copy(
                isManaged = false,
                isActive = false,
                position = config.servers.size + index,
                isEnabled = if (server.isManaged) false else server.isEnabled,
            )
        }
        // Every configured server is enabled, so configured servers plus enabled manual ones must
        // not exceed three, or the whole plan is rejected.
        if (result.values.count { it.isEnabled } > 3) {
            throw IllegalArgumentException(
                "Не более 3 включённых серверов: сначала отключите лишние ручные серверы",
            )
        }

        val rows = contacts.associateBy { it.serverId to it.publicKey }.toMutableMap()
        // Every contact first loses managed status, and only those listed in the configuration get
        // it back below.
        rows.mapValues { (_, contact) ->
            if (!contact.isManaged) contact else contact.copy(isManaged = false, managedName = null)
        }.let { rows.putAll(it) }
        val allAliases = mutableListOf<ContactAliasEntity>()
        val serverOrder = servers.associate { it.id to it.position }
        val contactsByKey = contacts.groupBy { it.publicKey }
        // The user's own key is skipped so it never becomes a managed contact.
        config.contacts.filter { it.publicKey != ownKey }.forEach { contact ->
            if (aliases[contact.publicKey] == null) {
                contactsByKey[contact.publicKey].orEmpty()
                    .filter { it.isManual }
                    .minByOrNull { serverOrder[it.serverId] ?: Int.MAX_VALUE }
                    ?.let { allAliases += ContactAliasEntity(contact.publicKey, it.name) }
            }
            // getValue throws if a contact names a server id that is not among the configured
            // servers.
            contact.serverIds.map { selected.getValue(it) }.forEach { serverId ->
                val key = serverId to contact.publicKey
                val old = rows[key]
                rows[key] = (old ?: ContactEntity(serverId = serverId, name = contact.name, publicKey = contact.publicKey, isManual = false)).copy(
                    // Ручное имя всегда побеждает; обновляется только managedName.
                    name = if (old?.isManual == true) old.name else contact.name,
                    isManaged = true,
                    managedName = contact.name,
                )
            }
        }
        return ManagedPolicyChanges(result.values.toList(), rows.values.toList(), allAliases)
    }
}
