/*
 * Groups lists of server, contact and contact-alias database entities into one value for a single
 * set of policy changes.
 */
package org.caltevex.mygram.domain.mdm

import org.caltevex.mygram.data.local.db.entity.ContactAliasEntity
import org.caltevex.mygram.data.local.db.entity.ContactEntity
import org.caltevex.mygram.data.local.db.entity.ServerEntity

data class ManagedPolicyChanges(
    val servers: List<ServerEntity>,
    val contacts: List<ContactEntity>,
    val aliases: List<ContactAliasEntity>
)
