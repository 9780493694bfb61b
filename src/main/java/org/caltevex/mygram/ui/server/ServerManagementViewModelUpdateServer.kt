/*
 * Saves edits to an existing server after rejecting a blank URL; unlike adding, it checks neither
 * the server limit nor the key.
 */
package org.caltevex.mygram.ui.server

import android.util.Log

internal suspend fun ServerManagementViewModel.updateServerBody(serverId: String, url: String, name: String, publicKey: String?, color: String?) {
    try {
        if (url.isBlank()) {
            showError("URL сервера не может быть пустым")
            return
        }

        _isLoading.value = true
        _errorMessage.value = null

        // A blank name such as "  " falls back to the URL.
        val defaultName = if (name.isNotBlank()) name else url
        serverRepository.updateServer(serverId, defaultName, url, publicKey, color)
        _dismissDialog.value = true
        _dismissDialog.value = false
        showSuccess("Сервер обновлён")
    } catch (e: Exception) {
        Log.e("ServerManagementVM", "Failed to update server", e)
        showError("Ошибка обновления сервера: ${e.message}")
    } finally {
        // Runs even after the blank-URL return, where loading was never set.
        _isLoading.value = false
    }
}
