/*
 * Sealed exception with two cases: a message-only singleton and a class that carries an optional
 * underlying Exception.
 */
package org.caltevex.mygram.domain

sealed class ServerFallbackError(message: String) : Exception(message) {
    object NoServersConfigured : ServerFallbackError("Серверы не настроены")
    class AllServersUnavailable(val underlyingCause: Exception?) : ServerFallbackError("Все серверы недоступны")
}
