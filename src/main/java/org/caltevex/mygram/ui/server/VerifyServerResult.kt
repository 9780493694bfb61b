package org.caltevex.mygram.ui.server

/**
 * Outcome of SignedApiService.verifyServerIdentity, shown in the add and edit server dialogs.
 */
sealed class VerifyServerResult {
    object Success : VerifyServerResult()
    object Timeout : VerifyServerResult()
    /**
     * Carries the failure text to show in the dialog.
     */
    data class Unreachable(val reason: String) : VerifyServerResult()
    /**
     * The server answered, but its answer was not signed with the given key.
     */
    object KeyMismatch : VerifyServerResult()
}
