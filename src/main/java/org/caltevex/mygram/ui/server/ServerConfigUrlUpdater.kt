/*
 * Fills the server URL field from a loaded config; a null config leaves the field unchanged.
 */
package org.caltevex.mygram.ui.server

import org.caltevex.mygram.domain.model.ServerConfig

internal class ServerConfigUrlUpdater(
    private val fragment: ServerSettingsFragment
) {
    fun update(config: ServerConfig?) {
        config?.let {
            fragment.binding.editTextServerUrl.setText(it.pushServerUrl)
        }
    }
}
