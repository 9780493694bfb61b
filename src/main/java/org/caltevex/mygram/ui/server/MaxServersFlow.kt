package org.caltevex.mygram.ui.server

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import org.caltevex.mygram.data.local.db.entity.ServerEntity

/**
 * Flow wrapper that emits whether the server limit is reached for each server list
 */
class MaxServersFlow(private val upstream: Flow<List<ServerEntity>>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream list is mapped to one Boolean as it arrives; nothing is cached between
        // emissions.
        upstream.collect(MaxServersCollector(collector))
    }
}
