/*
 * Applies a managed configuration to the database at most once per revision. needsApply compares
 * the incoming revision and content hash with the stored policy row. apply runs that check and all
 * writes in one Room transaction: server changes from ManagedPolicyPlanner, then contacts and
 * aliases when allowed, then the new policy row.
 */
package org.caltevex.mygram.data.mdm

import androidx.room.withTransaction
import javax.inject.Inject
import javax.inject.Singleton
import org.caltevex.mygram.data.local.db.AppDatabase
import org.caltevex.mygram.data.local.db.entity.ManagedPolicyEntity
import org.caltevex.mygram.domain.mdm.ManagedConfiguration
import org.caltevex.mygram.domain.mdm.ManagedPolicyPlanner

@Singleton
class ManagedConfigurationRepository @Inject constructor(private val database: AppDatabase) {

    /**
     * True when no policy is stored or the revision is newer; throws IllegalArgumentException when
     * the revision goes backwards or a repeated revision has a different hash.
     */
    suspend fun needsApply(config: ManagedConfiguration, accountReady: Boolean): Boolean {
        val current = database.managedPolicyDao().get() ?: return true
        require(config.revision >= current.revision) { "Получена устаревшая ревизия MDM" }
        if (config.revision == current.revision) {
            require(config.contentHash == current.contentHash) { "Измените ревизию после изменения конфигурации MDM" }
            // A repeated revision reapplies only to deliver held-back contacts, e.g. stored
            // contactsApplied=false with accountReady=true gives true.
            return accountReady && !current.contactsApplied
        }
        return true
    }

    suspend fun apply(config: ManagedConfiguration, ownKey: String?, accountReady: Boolean) {
        database.withTransaction {
            // Checking inside the transaction keeps the decision consistent with the writes that
            // follow.
            if (!needsApply(config, accountReady)) return@withTransaction
            val contacts = database.contactDao().getAll()
            val aliases = database.contactAliasDao().getAll().associate { it.publicKey to it.alias }
            val changes = ManagedPolicyPlanner.plan(config, database.serverDao().getAll(), contacts, aliases, ownKey)
            changes.servers.forEach { database.serverDao().upsert(it) }
            // Managed contacts wait until the account is ready
            if (accountReady || !config.managed) {
                database.contactDao().upsertAll(changes.contacts)
                changes.aliases.forEach { database.contactAliasDao().upsert(it) }
            }
            // contactsApplied stays false for a managed config applied before the account was
            // ready, so a later call with accountReady=true passes needsApply again.
            database.managedPolicyDao().upsert(ManagedPolicyEntity(
                revision = config.revision,
                contentHash = config.contentHash,
                managed = config.managed,
                appliedAt = System.currentTimeMillis(),
                contactsApplied = accountReady || !config.managed,
                iceTransportPolicy = config.iceTransportPolicy,
            ))
        }
    }
}
