/*
 * Switches the edit-server dialog between verifying and idle.
 */
package org.caltevex.mygram.ui.server

import android.view.View
import org.caltevex.mygram.databinding.DialogAddServerBinding

internal class EditServerProgressUpdater(
    private val dialogView: DialogAddServerBinding
) {
    fun update(verifying: Boolean) {
        // True shows the spinner and disables the verify button, preventing another tap until
        // false is passed.
        dialogView.progressBarVerify.visibility = if (verifying) View.VISIBLE else View.GONE
        dialogView.buttonVerifyServer.isEnabled = !verifying
    }
}
