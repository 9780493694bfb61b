/*
 * Delegates to the activity's signed API service to check a server public key for a URL over the
 * given HTTP client, returning that Result unchanged.
 */
package org.caltevex.mygram.ui.main

import okhttp3.OkHttpClient

internal class ServerKeyValidationLambda(
    private val activity: MainActivity,
    private val url: String,
    private val pubKey: String,
    private val client: OkHttpClient
) {
    suspend operator fun invoke(): Result<Boolean> =
        activity.signedApiService.validateServerPublicKey(url, pubKey, client)
}
