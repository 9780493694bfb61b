/*
 * Sealed exception hierarchy for signed API client failures; each case carries only a message,
 * except HttpError, which adds a status code and body.
 */
package org.caltevex.mygram.data.remote

/**
 * Signed API Client Errors
 */
sealed class SignedAPIError(message: String) : Exception(message) {

    class ServerVerificationFailed(message: String) : SignedAPIError(message)
    class HttpError(val code: Int, val body: String?, message: String) : SignedAPIError(message)
    class InvalidResponse(message: String) : SignedAPIError(message)
    class NoData(message: String) : SignedAPIError(message)
    class NoKeysAvailable(message: String) : SignedAPIError(message)
}
