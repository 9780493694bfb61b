/*
 * Bounds group call initiation with a timeout and reports expiry as a network timeout. The server
 * is supplied on each invocation while the other call details are fixed at construction, so one
 * instance can be tried against several servers.
 */
package org.caltevex.mygram.service

import java.net.SocketTimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.caltevex.mygram.data.local.db.entity.ServerEntity

/** Group call fallback with SocketTimeoutException. */
class GroupCallFallbackWithTimeout(
    private val coordinator: CallCoordinator,
    private val filteredRecipients: List<String>,
    private val filteredNames: List<String>,
    private val callerName: String,
    private val callId: String,
) {
    suspend operator fun invoke(server: ServerEntity): Pair<String, String> {
        return try {
            // If initiation hasn't returned within 10 000 ms, withTimeout cancels it and throws
            // TimeoutCancellationException.
            withTimeout(10_000L) {
                GroupCallFallbackInitiation(coordinator, filteredRecipients, filteredNames, callerName, server, callId)()
            }
        } catch (e: TimeoutCancellationException) {
            // Other failures from getOrThrow pass through unchanged; only expiry is rewrapped.
            throw SocketTimeoutException("initiateCall (group) timeout: ${e.message}")
        }
    }
}
