package org.caltevex.mygram.ui.server

import kotlinx.coroutines.flow.FlowCollector

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Collector wrapper that emits whether the server limit (3) is reached,
 * not counting disabled servers that have a managed id but are no longer managed
 */
class MaxServersCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so any non-list value fails only here, at emit time.
        val servers = value as List<ServerEntity>
        val actualServerCount = servers.count { server ->
            !(server.managedId != null && !server.isManaged && !server.isEnabled)
        }
        // Emits true at three or more counted servers, matching the limit used when adding.
        collector.emit(actualServerCount >= 3)
    }
}
