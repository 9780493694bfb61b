/*
 * Holds the push server URL as a plain string.
 */
package org.caltevex.mygram.domain.model

data class ServerConfig(
    val pushServerUrl: String,
)
