/*
 * Immutable value describing one managed server by id, name, URL and key.
 */
package org.caltevex.mygram.domain.mdm

data class ManagedServer(
    val id: String,
    val name: String,
    val url: String,
    val publicKey: String,
)
