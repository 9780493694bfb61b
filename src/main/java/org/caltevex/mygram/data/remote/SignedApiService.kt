/*
 * Sends HTTP requests signed with the device's key pair and accepts an answer only after checking
 * the server's signature over it. The reified execute helpers serialize the body with Gson, pass
 * through execute and performSignedRequest, and parse the verified body into the caller's type.
 * createSignedRequest builds the signed headers for performSignedRequest and downloadFileToPath,
 * and performSignedMultipartRequest builds its own. validateServerPublicKey, reached through
 * verifyServerIdentity, checks an unsigned /health answer against a given key. Client keys and the
 * stored server key come from KeychainManager on each call, and signing and checking go through
 * CryptoManager.
 */
package org.caltevex.mygram.data.remote

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.Result
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.caltevex.mygram.data.local.KeychainManager
import org.caltevex.mygram.domain.CryptoManager
import org.caltevex.mygram.ui.server.VerifyServerResult

/**
 * Service for making signed API requests
 * and server signature verification
 */
@Singleton
class SignedApiService @Inject constructor(
    private val keychainManager: KeychainManager,
    private val cryptoManager: CryptoManager
) {

    companion object {
        private const val TAG = "SignedApiService"

        /**
         * Compute fingerprint for server public key (used in X-Server-Key-Hash header)
         * Uses first 16 bytes of SHA256 hash to get 32-char hex fingerprint
         */
        private fun computeServerKeyHash(serverPublicKeyBase64: String): String {
            // Hashes the UTF-8 bytes of the Base64 text itself, not the decoded key, so the server
            // must hash the same text form to match.
            val md = MessageDigest.getInstance("SHA-256")
            val hash = md.digest(serverPublicKeyBase64.toByteArray())
            // The 32 bytes of SHA-256 are cut to 16, and each byte becomes two lowercase hex
            // digits, giving 32 characters. A negative byte such as -1 formats as "ff" because
            // Formatter treats Byte as unsigned for %x.
            return hash.take(16).joinToString("") { "%02x".format(it) }
        }

        /** Seconds a signed answer's timestamp may lie from this device's clock. */
        private const val MAX_TIMESTAMP_SKEW_SECONDS = 300L

        /** An answer stamped outside the window, or not readably, may be a replay of an older one. */
        private fun isStale(serverTimestamp: String): Boolean =
            serverTimestamp.toLongOrNull()?.let { Math.abs(System.currentTimeMillis() / 1000 - it) > MAX_TIMESTAMP_SKEW_SECONDS } ?: true
    }

    /**
     * Answer of executePost/Get/Put/Delete: success with the parsed body, or the error text of a
     * failed, refused or unverifiable request.
     */
    data class ApiResponse<T>(val success: Boolean, val data: T?, val error: String?, val cause: Throwable? = null)

    @PublishedApi internal val gson = Gson()
    /**
     * Shared base client; calls that need a timeout derive a client from it with newBuilder rather
     * than changing it.
     */
    private val httpClient = OkHttpClient()

    /**
     * The anonymous TypeToken subclass keeps the full reified type, for example a List of some
     * model, so Gson can parse generic answers.
     */
    suspend inline fun <reified T> executePost(url: String, body: Any): ApiResponse<T> =
        execute(url, "POST", gson.toJson(body), null, object : TypeToken<T>() {}.type)

    /**
     * Only GET accepts a timeout; the other helpers pass null and run on the shared client with no
     * call timeout added.
     */
    suspend inline fun <reified T> executeGet(url: String, timeoutSeconds: Long? = null): ApiResponse<T> =
        execute(url, "GET", null, timeoutSeconds, object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> executePut(url: String, body: Any): ApiResponse<T> =
        execute(url, "PUT", gson.toJson(body), null, object : TypeToken<T>() {}.type)

    suspend inline fun <reified T> executeDelete(url: String): ApiResponse<T> =
        execute(url, "DELETE", null, null, object : TypeToken<T>() {}.type)

    /**
     * Signed request through performSignedRequest; the verified body is parsed as type.
     */
    @PublishedApi
    internal suspend fun <T> execute(url: String, method: String, body: String?, timeoutSeconds: Long?, type: Type): ApiResponse<T> {
        // With timeoutSeconds 10, the call is cut after 10 s in total, covering connect, send and
        // read.
        val client = timeoutSeconds?.let { httpClient.newBuilder().callTimeout(it, TimeUnit.SECONDS).build() } ?: httpClient
        // A body that fails to parse yields success false with the parse exception as cause. Gson
        // returns null for an empty body, so that case gives success true with data null.
        return performSignedRequest(url, method, body, client).fold(
            onSuccess = { runCatching { ApiResponse<T>(true, gson.fromJson<T>(it, type), null) }.getOrElse { e -> ApiResponse<T>(false, null, e.message, e) } },
            onFailure = { ApiResponse(false, null, it.message, it) }
        )
    }

    /**
     * Checks within 5 s that the server at url answers /health signed with publicKey.
     */
    suspend fun verifyServerIdentity(url: String, publicKey: String?): VerifyServerResult {
        // A call timeout here surfaces as InterruptedIOException, which the mapping below turns
        // into Timeout.
        val client = httpClient.newBuilder().callTimeout(5, TimeUnit.SECONDS).build()
        // A null key is passed on as an empty string. A false check and a ServerVerificationFailed
        // both become KeyMismatch, and a non-2xx /health status becomes Unreachable with its
        // message.
        return validateServerPublicKey(url, publicKey.orEmpty(), client).fold(
            onSuccess = { if (it) VerifyServerResult.Success else VerifyServerResult.KeyMismatch },
            onFailure = {
                when (it) {
                    is InterruptedIOException -> VerifyServerResult.Timeout
                    is SignedAPIError.ServerVerificationFailed -> VerifyServerResult.KeyMismatch
                    else -> VerifyServerResult.Unreachable(it.message ?: it.javaClass.simpleName)
                }
            }
        )
    }

    /**
     * Create signed request
     */
    fun createSignedRequest(
        url: String,
        method: String = "POST",
        body: String? = null,
        serverPublicKeyOverride: String? = null
    ): Request {
        // 1. Load client keys
        val clientKeyPair = keychainManager.loadKeyPair()
            ?: throw SignedAPIError.NoKeysAvailable("Криптографические ключи не найдены")

        // The client's public key goes in every request so the server can check X-Signature
        // without prior registration state on this side.
        val publicKeyBase64 = cryptoManager.exportPublicKey(clientKeyPair.public)

        // 2. Generate timestamp (Unix time in seconds)
        val timestamp = System.currentTimeMillis() / 1000

        // 3. Create signature over REQUEST payload
        // Data to sign = body + timestamp
        val dataToSign = buildString {
            // Signed bytes are the body text followed by the decimal seconds, with no separator.
            // For body {"a":1} at timestamp 1000, the signed text is {"a":1}1000. With no body
            // only the timestamp is signed.
            if (body != null) append(body)
            append(timestamp.toString())
        }

        val signature = cryptoManager.sign(dataToSign.toByteArray(), clientKeyPair.private)
        // NO_WRAP keeps the Base64 on one line; a line break would not be valid inside a header
        // value.
        val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)

        // 4. Build request with headers
        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("X-Public-Key", publicKeyBase64)
            .addHeader("X-Signature", signatureBase64)
            .addHeader("X-Timestamp", timestamp.toString())
            .addHeader("Content-Type", "application/json")

        // 5. Add the hash of the key the answer is checked against
        val storedServerPublicKey = serverPublicKeyOverride ?: keychainManager.loadServerPublicKey()
        // With serverPublicKeyOverride set, the hash names the candidate key rather than the
        // stored one, so the server answers for the key the caller will check against.
        if (storedServerPublicKey != null) {
            val serverKeyHash = computeServerKeyHash(storedServerPublicKey)
            requestBuilder.addHeader("X-Server-Key-Hash", serverKeyHash)
        }

        // 6. Set method and body
        when (method.uppercase()) {
            "POST" -> {
                // OkHttp requires a body for POST, PUT and PATCH, so a missing body is sent as an
                // empty one with no media type.
                val requestBody = body?.toRequestBody("application/json".toMediaType())
                    ?: "".toRequestBody(null)
                requestBuilder.post(requestBody)
            }
            "GET" -> requestBuilder.get()
            "DELETE" -> {
                // The upper-casing above lets "delete" or "Post" match. Any other method name
                // throws IllegalArgumentException, which performSignedRequest turns into a failed
                // Result.
                if (body != null) {
                    requestBuilder.delete(body.toRequestBody("application/json".toMediaType()))
                } else {
                    requestBuilder.delete()
                }
            }
            "PUT" -> {
                val requestBody = body?.toRequestBody("application/json".toMediaType())
                    ?: "".toRequestBody(null)
                requestBuilder.put(requestBody)
            }
            "PATCH" -> {
                val requestBody = body?.toRequestBody("application/json".toMediaType())
                    ?: "".toRequestBody(null)
                requestBuilder.patch(requestBody)
            }
            else -> throw IllegalArgumentException("Unsupported method: $method")
        }

        // The body is not attached to a GET, yet it is still part of the signed data if one was
        // passed.
        return requestBuilder.build()
    }

    /**
     * Make signed request and verify server signature
     */
    suspend fun performSignedRequest(
        url: String,
        method: String = "POST",
        body: String? = null,
        client: okhttp3.OkHttpClient,
        rawResponse: Boolean = false,
        serverPublicKeyOverride: String? = null
    ): Result<String> {
        // Any exception from key loading, signing or the network is caught and returned as a
        // failed Result instead of thrown.
        return try {
            val request = createSignedRequest(url, method, body, serverPublicKeyOverride)
            // execute blocks the calling thread until the response headers arrive; the function
            // does not switch dispatcher.
            val response = client.newCall(request).execute()

            // 1. Get server public key (used for verification)
            val serverPublicKey = serverPublicKeyOverride ?: keychainManager.loadServerPublicKey()
            // The server key is checked only after the call. Without one, the answer is never
            // trusted and a failure is returned even though the request was sent.
            if (serverPublicKey == null) {
                 android.util.Log.e(TAG, "❌ Missing server public key for verification")
                 return Result.failure(SignedAPIError.ServerVerificationFailed("Server public key not found"))
            }

            // 2. Verify server signature
            val serverSignature = response.header("X-Server-Signature")
            val serverTimestamp = response.header("X-Server-Timestamp")

            // Verification precedes the status check, so an error status without signature headers
            // yields "Missing headers" rather than an HttpError.
            if (serverSignature == null || serverTimestamp == null) {
                android.util.Log.e(TAG, "⚠️ Missing server signature headers")
                return Result.failure(SignedAPIError.ServerVerificationFailed("Missing headers"))
            }

            // Verify signature
            // Data to verify = body_bytes + timestamp_string
            val responseBodyBytes = response.peekBody(Long.MAX_VALUE).bytes()
            // Checked bytes are the raw body followed by the timestamp header text. peekBody
            // copies the body so it can still be read below.
            val dataToVerify = responseBodyBytes + serverTimestamp.toByteArray()
            
            // The signature is checked before the timestamp, so a forged answer reports "Invalid
            // signature" even if it is also stale.
            val isValid = cryptoManager.verifySignature(dataToVerify, serverSignature, serverPublicKey)

            if (!isValid) {
                android.util.Log.e(TAG, "❌ Server signature verification failed!")
                return Result.failure(SignedAPIError.ServerVerificationFailed("Invalid signature"))
            }
            // With device time 1000000, a stamp of 999650 differs by 350 s and fails, while 999750
            // differs by 250 s and passes.
            if (isStale(serverTimestamp)) {
                android.util.Log.e(TAG, "❌ Server answer is stamped outside the time window")
                return Result.failure(SignedAPIError.ServerVerificationFailed("Stale timestamp"))
            }

            android.util.Log.d(TAG, "✅ Server signature verified")

            if (response.isSuccessful) {
                // Only one of bytes() or string() runs, because the body can be read only once
                // after peeking.
                val responseBody = if (rawResponse) {
                    // Raw mode: return the raw body encoded as Base64
                    val bytes = response.body?.bytes() ?: ByteArray(0)
                    // Base64.DEFAULT inserts line breaks, so callers must decode with a decoder
                    // that accepts them.
                    android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT)
                } else {
                    response.body?.string() ?: ""
                }
                Result.success(responseBody)
            } else {
                val errorBody = response.body?.string() ?: "Unknown error"
                android.util.Log.e(TAG, "HTTP error ${response.code}: $errorBody")
                // An empty error body gives the message "HTTP 404" for a 404. A missing body gives
                // "Unknown error", which is non-blank and becomes the message itself.
                val detail = if (errorBody.isNotBlank()) errorBody else null
                val errorMessage = detail ?: "HTTP ${response.code}"
                // HttpError carries the code, the raw body and the chosen message, so callers can
                // branch on the status.
                Result.failure(SignedAPIError.HttpError(response.code, errorBody, errorMessage))
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Request failed", e)
            Result.failure(e)
        }
    }

    /**
     * Make signed multipart request with server signature verification
     */
    suspend fun performSignedMultipartRequest(
        url: String,
        body: okhttp3.MultipartBody,
        client: okhttp3.OkHttpClient
    ): Result<String> {
        return try {
            // 1. Load client keys
            val keyPair = keychainManager.loadKeyPair()
                ?: throw SignedAPIError.NoKeysAvailable("Криптографические ключи не найдены")

            // Same header scheme as createSignedRequest, so the server can check both kinds of
            // request the same way.
            val publicKeyBase64 = cryptoManager.exportPublicKey(keyPair.public)

            // 2. Generate timestamp (Unix time in seconds)
            val timestamp = System.currentTimeMillis() / 1000

            // 3. Create signature over timestamp only (multipart body is not included in signing payload)
            val dataToSign = timestamp.toString()
            
            // The payload is only the decimal timestamp, for example "1000". The same signature
            // would match any multipart body sent within the server's accepted window.
            val signature = cryptoManager.sign(dataToSign.toByteArray(), keyPair.private)
            val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)

            // 4. Build request with headers
            val requestBuilder = Request.Builder()
                .url(url)
                .addHeader("X-Public-Key", publicKeyBase64)
                .addHeader("X-Signature", signatureBase64)
                .addHeader("X-Timestamp", timestamp.toString())
                .post(body)

            // 5. Add server public key hash header for verification
            val serverPublicKey = keychainManager.loadServerPublicKey()
            if (serverPublicKey != null) {
                val serverKeyHash = computeServerKeyHash(serverPublicKey)
                requestBuilder.addHeader("X-Server-Key-Hash", serverKeyHash)
            }

            val request = requestBuilder.build()
            // The server key hash is computed from the stored key only; this path has no override.
            val response = client.newCall(request).execute()

            // 6. Verify server signature when a server key is stored
            if (serverPublicKey != null) {
                val serverSignature = response.header("X-Server-Signature")
                val serverTimestamp = response.header("X-Server-Timestamp")

                if (serverSignature == null || serverTimestamp == null) {
                    android.util.Log.e(TAG, "⚠️ Missing server signature headers")
                    return Result.failure(SignedAPIError.ServerVerificationFailed("Missing headers"))
                }

                // Verify signature
                // Data to verify = body_bytes + timestamp_string
                val responseBodyBytes = response.peekBody(Long.MAX_VALUE).bytes()
                // Same check as in performSignedRequest: body bytes followed by the timestamp
                // text, verified against the stored key.
                val dataToVerify = responseBodyBytes + serverTimestamp.toByteArray()

                val isValid = cryptoManager.verifySignature(dataToVerify, serverSignature, serverPublicKey)

                if (!isValid) {
                    android.util.Log.e(TAG, "❌ Server signature verification failed!")
                    return Result.failure(SignedAPIError.ServerVerificationFailed("Invalid signature"))
                }
                // Uses the same 300 s window as performSignedRequest.
                if (isStale(serverTimestamp)) {
                    android.util.Log.e(TAG, "❌ Server answer is stamped outside the time window")
                    return Result.failure(SignedAPIError.ServerVerificationFailed("Stale timestamp"))
                }
                android.util.Log.d(TAG, "✅ Server signature verified")
            }

            if (response.isSuccessful) {
                // The body is read after peekBody, so the verified bytes and the returned text
                // come from the same answer.
                val responseBody = response.body?.string() ?: ""
                Result.success(responseBody)
            } else {
                val errorBody = response.body?.string() ?: "Unknown error"
                android.util.Log.e(TAG, "HTTP error ${response.code}: $errorBody")
                // Same message rule as performSignedRequest: a blank body falls back to "HTTP"
                // plus the code.
                val detail = errorBody.takeIf { it.isNotBlank() }
                val errorMessage = detail ?: "HTTP ${response.code}"
                Result.failure(SignedAPIError.HttpError(response.code, errorBody, errorMessage))
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Multipart request failed", e)
            Result.failure(e)
        }
    }

    /**
     * Verify server public key by requesting the health endpoint and checking server signature
     */
    suspend fun validateServerPublicKey(
        url: String,
        publicKey: String,
        client: okhttp3.OkHttpClient
    ): Result<Boolean> {
        return try {
            // Appends health with exactly one slash, so both base and base/ become base/health.
            val testEndpoint = if (url.endsWith("/")) "${url}health" else "$url/health"
            
            // Plain unsigned GET to the health endpoint
            val request = Request.Builder().url(testEndpoint).get().build()
            // use closes the response on every branch, including an early failure.
            client.newCall(request).execute().use { response ->

                if (response.isSuccessful) {
                    val serverSignature = response.header("X-Server-Signature")
                    val serverTimestamp = response.header("X-Server-Timestamp")

                    // A success without either signature header is a failure, not false, so
                    // verifyServerIdentity maps it through ServerVerificationFailed.
                    if (serverSignature != null && serverTimestamp != null) {
                        // Verify signature against the PROVIDED public key
                        // Data to verify = body_bytes + timestamp_string
                        val responseBodyBytes = response.peekBody(Long.MAX_VALUE).bytes()
                        val dataToVerify = responseBodyBytes + serverTimestamp.toByteArray()
                        
                        android.util.Log.d(TAG, "🔍 Validating server public key (using provided key, NOT stored key)")
                        // The key under test is the publicKey argument, so a candidate can be
                        // checked before it is stored.
                        val isValid = cryptoManager.verifySignature(dataToVerify, serverSignature, publicKey)
                        if (isValid) {
                            android.util.Log.d(TAG, "✅ Server public key validated successfully with provided key")
                        } else {
                            android.util.Log.e(TAG, "❌ Server public key validation failed - provided key does not match server")
                        }
                        // Success(false) means the server answered and signed, but not with this
                        // key.
                        Result.success(isValid)
                    } else {
                        Result.failure(SignedAPIError.ServerVerificationFailed("Missing signature headers"))
                    }
                } else {
                    // The error body is not read here, so HttpError carries null as its body.
                    Result.failure(SignedAPIError.HttpError(response.code, null, "Server returned status ${response.code}"))
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Failed to validate server public key", e)
            Result.failure(e)
        }
    }

    /**
     * Streaming file download — writes directly to disk without buffering in memory.
     * Returns the total number of bytes written.
     * The streamed content is not checked against a server signature.
     */
    suspend fun downloadFileToPath(
        url: String,
        targetFile: File,
        client: okhttp3.OkHttpClient,
        onProgress: ((Int) -> Unit)? = null
    ): Result<Long> {
        return try {
            // The same signed GET as createSignedRequest builds, using the stored server key hash.
            val request = createSignedRequest(url, "GET", null)
            val response = client.newCall(request).execute()

            // On an error status the target file is never opened, so an existing file there is
            // left as it was.
            if (!response.isSuccessful) {
                val errorBody = response.body?.string() ?: "Unknown error"
                android.util.Log.e(TAG, "Download HTTP error ${response.code}: $errorBody")
                val detail = errorBody.takeIf { it.isNotBlank() }
                return Result.failure(SignedAPIError.HttpError(response.code, errorBody, detail ?: "HTTP ${response.code}"))
            }

            // A missing body fails with NoData before any file is created.
            val body = response.body ?: return Result.failure(SignedAPIError.NoData("Empty response body"))
            // contentLength is -1 when the server sends no length; progress is then not reported.
            val contentLength = body.contentLength()

            android.util.Log.d(TAG, "📥 Starting streaming download, contentLength=$contentLength")

            // Stream directly to file
            var totalBytesRead = 0L
            // FileOutputStream truncates an existing target, so the old content is lost once
            // streaming starts.
            body.byteStream().use { inputStream ->
                FileOutputStream(targetFile).use { outputStream ->
                    val buffer = ByteArray(8 * 1024) // 8KB chunks
                    var bytesRead: Int
                    // read returns -1 only at end of stream; each loop writes exactly the
                    // bytesRead just filled.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        if (contentLength > 0 && onProgress != null) {
                            // With 8192 of 32768 bytes read, percent is 25. coerceIn caps it at
                            // 100 if more bytes arrive than announced.
                            val percent = (totalBytesRead * 100 / contentLength).toInt()
                            onProgress(percent.coerceIn(0, 100))
                        }
                    }
                }
            }

            android.util.Log.d(TAG, "✅ File downloaded: ${targetFile.absolutePath}, size=$totalBytesRead")
            // The count is of bytes actually written, which can differ from contentLength.
            Result.success(totalBytesRead)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Streaming download failed", e)
            // Clean up partial file on error
            targetFile.delete()
            // The partial file is deleted first, so a caller never finds half a download at
            // targetFile after a failure.
            Result.failure(e)
        }
    }
}
