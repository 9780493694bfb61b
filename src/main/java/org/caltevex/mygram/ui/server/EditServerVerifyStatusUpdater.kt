/*
 * Shows the edit dialog's server check outcome in its status text. Each result kind maps to a
 * message and colour, and the text is hidden when no result exists.
 */
package org.caltevex.mygram.ui.server

import android.view.View
import org.caltevex.mygram.databinding.DialogAddServerBinding

internal class EditServerVerifyStatusUpdater(
    private val dialogView: DialogAddServerBinding,
    private val fragment: ServerSettingsFragment
) {
    fun update(result: VerifyServerResult?) {
        // Hiding leaves any earlier message in place for the next time it is shown.
        if (result == null) {
            dialogView.textViewVerifyStatus.visibility = View.GONE
        } else {
            // Each branch returns a message and resolved colour. Success uses green, the others
            // red, and only Unreachable includes a detail, its reason.
            val (message, color) = when (result) {
                is VerifyServerResult.Success -> Pair(
                    "✅ Сервер доступен и ключ подтверждён",
                    fragment.requireContext().getColor(android.R.color.holo_green_dark)
                )
                is VerifyServerResult.Timeout -> Pair(
                    "❌ Превышено время ожидания (5 с)",
                    fragment.requireContext().getColor(android.R.color.holo_red_dark)
                )
                is VerifyServerResult.Unreachable -> Pair(
                    "❌ Сервер недоступен — ${result.reason}",
                    fragment.requireContext().getColor(android.R.color.holo_red_dark)
                )
                is VerifyServerResult.KeyMismatch -> Pair(
                    "❌ Публичный ключ не совпадает",
                    fragment.requireContext().getColor(android.R.color.holo_red_dark)
                )
            }
            dialogView.textViewVerifyStatus.text = message
            dialogView.textViewVerifyStatus.setTextColor(color)
            // Made visible last, once text and colour are applied.
            dialogView.textViewVerifyStatus.visibility = View.VISIBLE
        }
    }
}
