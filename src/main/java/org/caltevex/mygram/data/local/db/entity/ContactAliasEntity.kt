package org.caltevex.mygram.data.local.db.entity

/**
 * Pairs a publicKey with a display alias; neither field has a default, so both must be given.
 */
data class ContactAliasEntity(
    val publicKey: String,
    val alias: String
)
