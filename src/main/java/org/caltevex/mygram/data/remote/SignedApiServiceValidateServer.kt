package org.caltevex.mygram.data.remote

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import org.caltevex.mygram.service.PushTokenManager

/**
 * Emits the server's /health answer once its signature holds against publicKey (the stored key
 * when null) and brings the push token onto that server; emits null when the server cannot be
 * reached within 5 s or the key does not match.
 */
fun SignedApiService.validateServer(url: String, publicKey: String?, pushTokenManager: PushTokenManager): Flow<String?> = flow {
    // A fresh client limits the whole call, from connecting to reading the body, to 5 s.
    val client = OkHttpClient.Builder().callTimeout(5, TimeUnit.SECONDS).build()
    // trimEnd keeps a trailing slash from doubling before /health; any failure, including a key
    // mismatch, becomes null.
    val health = performSignedRequest("${url.trimEnd('/')}/health", "GET", null, client, serverPublicKeyOverride = publicKey).getOrNull()
    // Tokens are synced only with a server that answered.
    if (health != null) pushTokenManager.syncTokensWithBackend(url)
    emit(health)
}
