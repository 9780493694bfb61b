package org.caltevex.mygram.domain

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import org.caltevex.mygram.data.local.db.dao.ContactDao
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao
import org.caltevex.mygram.data.local.db.dao.ServerDao
import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * ServerPriorityResolver determines the order in which servers are tried for a contact.
 *
 * Algorithm:
 * 1. Get enabled servers (ServerEntity.isEnabled == true)
 * 2. Check which servers have the contact provisioned
 * 3. If enabled ContactServerConfig entries exist for those servers, order by their priorities
 * 4. Otherwise, order the provisioned servers by position
 */
@Singleton
class ServerPriorityResolver @Inject constructor(
    private val serverDao: ServerDao,
    private val contactDao: ContactDao,
    private val contactServerConfigDao: ContactServerConfigDao
) {

    suspend fun getOrderedEnabledServers(contactPublicKey: String): List<ServerEntity> {
        // Takes one snapshot of the observed flow, so servers changed later do not alter an
        // ordering already resolved.
        val allServers = serverDao.observeServers().first()
        val enabledServers = allServers.filter { it.isEnabled }

        // Step 2: Filter by contact provisioning
        val provisionedServerIds = enabledServers
            .filter { contactDao.getByPublicKey(it.id, contactPublicKey) != null }
            .map { it.id }
            .toSet()

        if (provisionedServerIds.isEmpty()) {
            return emptyList()
        }

        // Configs naming unprovisioned or disabled servers are dropped; if none remain, ordering
        // falls back to position.
        val configs = contactServerConfigDao.getConfigs(contactPublicKey)
            .filter { it.serverId in provisionedServerIds && it.isEnabled }
        if (configs.isNotEmpty()) {
            // Only servers with an enabled config are returned here, so a provisioned server
            // without one is left out entirely whenever any config exists.
            return configs
                .sortedBy { it.priority }
                .mapNotNull { config -> enabledServers.firstOrNull { it.id == config.serverId } }
        }

        // No custom priorities: order provisioned servers by position
        return enabledServers
            .filter { it.id in provisionedServerIds }
            .sortedBy { it.position }
    }
}
