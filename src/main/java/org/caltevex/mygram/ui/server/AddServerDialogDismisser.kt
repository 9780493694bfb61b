/*
 * Closes the given dialog when told it should; a false update leaves it open.
 */
package org.caltevex.mygram.ui.server

import android.app.AlertDialog

internal class AddServerDialogDismisser(
    private val dialog: AlertDialog
) {
    fun update(should: Boolean) {
        if (should) {
            dialog.dismiss()
        }
    }
}
