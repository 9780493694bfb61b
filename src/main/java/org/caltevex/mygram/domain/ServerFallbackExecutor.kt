package org.caltevex.mygram.domain

import android.util.Log
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import okhttp3.OkHttpClient
import org.caltevex.mygram.data.local.db.entity.ServerEntity
import org.caltevex.mygram.data.remote.SignedAPIError

/**
 * ServerFallbackExecutor runs server requests with automatic fallback to the next
 * server in the priority order resolved by [ServerPriorityResolver].
 *
 * Retry Policy:
 * - Sequential execution in resolved priority order
 * - Fallback triggers: connection errors, timeouts, I/O errors, HTTP 502/503/504
 * - Fallback does NOT trigger: other HTTP errors (4xx, 521, ...), other exceptions, success
 *
 * Timeout configuration:
 * - Connect timeout: 5 seconds
 * - Read/write timeout: 10 seconds
 */
@Singleton
class ServerFallbackExecutor @Inject constructor(
    private val serverPriorityResolver: ServerPriorityResolver
) {

    companion object {
        private const val TAG = "ServerFallbackExecutor"
        private const val CONNECT_TIMEOUT_SECONDS = 5L
        private const val RESPONSE_TIMEOUT_SECONDS = 10L
    }

    /**
     * Shared by every call through this singleton; connect fails after 5 s and each read or write
     * after 10 s, so one unreachable server costs at least 5 s before the next is tried.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    suspend fun <T> executeWithFallback(
        contactPublicKey: String,
        action: suspend (ServerEntity) -> T
    ): Result<FallbackResult<T>> {
        val servers = serverPriorityResolver.getOrderedEnabledServers(contactPublicKey)

        // An empty list means no enabled server has this contact provisioned; it is reported as
        // its own error rather than AllServersUnavailable.
        if (servers.isEmpty()) {
            Log.w(TAG, "No servers configured for contact ${contactPublicKey.take(16)}...")
            return Result.failure(ServerFallbackError.NoServersConfigured)
        }

        return executeOnServers(servers, action)
    }

    internal suspend fun <T> executeOnServers(
        servers: List<ServerEntity>,
        action: suspend (ServerEntity) -> T
    ): Result<FallbackResult<T>> {
        var lastError: Exception? = null

        for (server in servers) {
            try {
                Log.d(TAG, "🔄 Trying server ${server.id} (${server.serverURL})")
                val result = action(server)
                // Success - return immediately
                Log.d(TAG, "✅ Action succeeded on server ${server.id}")
                return Result.success(FallbackResult(result, server.id))
            } catch (e: TimeoutCancellationException) {
                Log.w(TAG, "⚠️ Timeout on server ${server.id}: ${e.message}")
                lastError = SocketTimeoutException("Coroutine timeout: ${e.message}")
                // Fallback on timeout
            } catch (e: Exception) {
                lastError = e
                // Check if this error should trigger fallback
                if (shouldFallback(e)) {
                    Log.w(TAG, "⚠️ Fallback from server ${server.id}: ${e::class.java.simpleName}: ${e.message}")
                    continue
                } else {
                    // Non-fallback error (e.g., 4xx, HTTP 521)
                    // Don't continue to next server - fail immediately
                    Log.e(TAG, "❌ Non-fallback error on server ${server.id}: ${e::class.java.simpleName}: ${e.message}")
                    // A non-fallback error stops the loop, so servers later in the order are never
                    // tried and the caller receives the original exception unwrapped.
                    return Result.failure(e)
                }
            }
        }

        // All servers exhausted
        Log.e(TAG, "❌ All ${servers.size} server(s) unavailable. Last error: ${lastError?.message}")
        // Reached only when every server failed with a fallback error; lastError holds the failure
        // from the last server tried.
        return Result.failure(ServerFallbackError.AllServersUnavailable(lastError))
    }

    internal fun shouldFallback(e: Exception): Boolean {
        return when (e) {
            // Connection and timeout errors should trigger fallback
            is SocketTimeoutException -> true
            is ConnectException -> true
            is UnknownHostException -> true
            is IOException -> true

            // Gateway-type HTTP errors should trigger fallback
            is SignedAPIError.HttpError -> {
                // Only fallback on 502/503/504, not on other status codes
                e.code in setOf(502, 503, 504)
            }

            // All other errors (including 4xx, 521, etc.) should NOT fallback
            else -> false
        }
    }
}
