/*
 * Recomputes the add-server dialog's derived colour after each edit to the watched field, pairing
 * that field's text with the current URL field.
 */
package org.caltevex.mygram.ui.server

import android.text.Editable
import android.text.TextWatcher
import org.caltevex.mygram.databinding.DialogAddServerBinding
import org.caltevex.mygram.utils.defaultServerColorHex

class AddServerDialogTextWatcher(
    private val dialogView: DialogAddServerBinding,
    private val fragment: ServerSettingsFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Only this callback does work: the key comes from the edited text s, while the URL is read
     * fresh each time, so a null s yields a null key.
     */
    override fun afterTextChanged(s: Editable?) {
        val key = s?.toString()?.trim()
        // Missing URL text becomes an empty string here before the blank fallback below.
        val url = dialogView.editTextDialogServerUrl.text?.toString()?.trim() ?: ""
        // Blank key and blank URL fall back to null and "new" for the derived colour
        val derivedHex = defaultServerColorHex(
            key?.takeIf { it.isNotBlank() },
            url.ifBlank { "new" }
        )
        fragment.refreshDerivedSwatch(dialogView, derivedHex)
    }
}
