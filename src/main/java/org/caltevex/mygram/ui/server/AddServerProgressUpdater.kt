/*
 * Switches the add-server dialog between verifying and idle.
 */
package org.caltevex.mygram.ui.server

import android.view.View
import org.caltevex.mygram.databinding.DialogAddServerBinding

internal class AddServerProgressUpdater(
    private val dialogView: DialogAddServerBinding
) {
    fun update(verifying: Boolean) {
        // While verifying, the spinner shows and the verify button is disabled until false
        // arrives.
        dialogView.progressBarVerify.visibility = if (verifying) View.VISIBLE else View.GONE
        dialogView.buttonVerifyServer.isEnabled = !verifying
    }
}
