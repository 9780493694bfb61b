/*
 * One server with its conferences and whether the adapter lists them; expanded by default.
 */
package org.caltevex.mygram.ui.callhistory

import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.domain.model.ConferenceInfo

data class ServerSection(
    val server: ServerEntity,
    val conferences: List<ConferenceInfo>,
    val isExpanded: Boolean = true
)
