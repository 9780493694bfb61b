/*
 * Adds a server after checking the URL, the server limit and the key, and reports the outcome
 * through showError or showSuccess.
 */
package org.caltevex.mygram.ui.server

import android.util.Log

internal suspend fun ServerManagementViewModel.addServerBody(url: String, name: String, publicKey: String?, color: String?) {
    try {
        if (url.isBlank()) {
            showError("URL сервера не может быть пустым")
            return
        }

        // Check max 3 servers limit
        val actualServerCount = servers.value.count { server ->
            !(server.managedId != null && !server.isManaged && !server.isEnabled)
        }
        // Servers with a managedId that are neither managed nor enabled are not counted: with
        // three servers, one of them unmanaged, disabled and carrying a managedId, the count is 2
        // and adding goes on.
        if (actualServerCount >= ServerManagementViewModel.MAX_SERVERS) {
            showError("Достигнут максимум серверов (3)")
            return
        }

        _isLoading.value = true
        _errorMessage.value = null

        // Validate server before adding
        val validationResult = validateServer(url, publicKey)

        // Allow proceed if validation passed OR no public key
        if (validationResult == null && publicKey != null) {
            // A null result stops here only when a key was given; with no key, the result is
            // ignored.
            return
        }

        val defaultName = if (name.isNotBlank()) name else url
        val serverEntity = serverRepository.addServer(defaultName, url, publicKey, color)

        if (serverEntity != null) {
            _dismissDialog.value = true
            _dismissDialog.value = false
            showSuccess("Сервер добавлен")
        } else {
            // A null entity from the repository is reported as the limit being reached.
            showError("Достигнут максимум серверов (3)")
        }
    } catch (e: Exception) {
        Log.e("ServerManagementVM", "Failed to add server", e)
        showError("Ошибка добавления сервера: ${e.message}")
    } finally {
        _isLoading.value = false
    }
}
