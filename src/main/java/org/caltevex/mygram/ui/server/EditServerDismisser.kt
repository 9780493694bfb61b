/*
 * Closes the dialog after a successful save; when saved is false it stays open.
 */
package org.caltevex.mygram.ui.server

import android.app.AlertDialog

internal class EditServerDismisser(private val dialog: AlertDialog) : suspend (Boolean) -> Unit {
    override suspend fun invoke(saved: Boolean) {
        if (saved) dialog.dismiss()
    }
}
