/*
 * Sends a signed GET to the auth push-tokens endpoint and decodes the JSON body into a token list;
 * request failures pass through unchanged, while thrown exceptions are logged and wrapped.
 */
package org.caltevex.mygram.data.remote

import android.util.Log

/**
 * Получает список push-токенов зарегистрированных клиентов с сервера.
 *
 * @param pushServerUrl базовый URL push-сервера
 * @return список push-токенов
 */
suspend fun ApiService.getPushTokens(pushServerUrl: String): Result<List<String>> {
    return try {
        val url = "$pushServerUrl/api/v1/auth/push-tokens"
        val result = signedApiService.performSignedRequest(
            url = url,
            method = "GET",
            client = okHttpClient
        )
        result.exceptionOrNull()?.let { return Result.failure(it) }
        val responseBody = result.getOrThrow()
        val response = gson.fromJson(responseBody, ApiService.PushTokensResponse::class.java)
        // An absent pushTokens field gives an empty list, so callers never receive null.
        Result.success(response.pushTokens ?: emptyList())
    } catch (e: Exception) {
        Log.e("ApiService", "Failed to get push tokens", e)
        Result.failure(e)
    }
}
