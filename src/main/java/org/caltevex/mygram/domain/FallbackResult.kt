/*
 * Holds a result of any type T together with a serverId string, with data class equality and copy.
 */
package org.caltevex.mygram.domain

data class FallbackResult<T>(
    val result: T,
    val serverId: String
)
