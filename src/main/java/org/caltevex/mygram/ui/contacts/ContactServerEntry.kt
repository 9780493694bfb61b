/*
 * Wraps a ServerEntity with an Int priority plus isEnabled and isDefault flags.
 */
package org.caltevex.mygram.ui.contacts

import org.caltevex.mygram.data.local.db.entity.ServerEntity

data class ContactServerEntry(
    val server: ServerEntity,
    val priority: Int,
    val isEnabled: Boolean,
    val isDefault: Boolean,
)
