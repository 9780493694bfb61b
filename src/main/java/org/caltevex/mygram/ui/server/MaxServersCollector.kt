package org.caltevex.mygram.ui.server

import kotlinx.coroutines.flow.FlowCollector

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Collector wrapper that emits whether the server limit (3) is reached,
 * not counting disabled servers that have a managed id but are no longer managed
 */
class MaxServersCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<List<ServerEntity>> {
    override suspend fun emit(value: List<ServerEntity>) {
        val actualServerCount = value.count { server ->
            !(server.managedId != null && !server.isManaged && !server.isEnabled)
        }
        // Emits true at three or more counted servers, matching the limit used when adding.
        collector.emit(actualServerCount >= ServerManagementViewModel.MAX_SERVERS)
    }
}
