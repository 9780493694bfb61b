/*
 * Mirrors the saved public key into both the key field and the view model's temporary key, using
 * an empty string when none is saved.
 */
package org.caltevex.mygram.ui.server

internal class ServerPublicKeyUpdater(
    private val fragment: ServerSettingsFragment
) {
    fun update(savedKey: String?) {
        if (savedKey != null) {
            fragment.binding.editTextServerPublicKey.setText(savedKey)
            // Field and view model always receive the same value.
            fragment.viewModel.setTemporaryPublicKey(savedKey)
        } else {
            fragment.binding.editTextServerPublicKey.setText("")
            fragment.viewModel.setTemporaryPublicKey("")
        }
    }
}
