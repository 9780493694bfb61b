/*
 * Reports a public key mismatch to the user as an error message.
 */
package org.caltevex.mygram.ui.server

internal fun ServerManagementViewModel.reportPublicKeyMismatch() {
    showError("Публичный ключ не соответствует серверу")
}
