/*
 * Renders a server verification result into the dialog's status line. The message and colour
 * depend on the result type, and the line is hidden when there is no result.
 */
package org.caltevex.mygram.ui.server

import android.view.View
import org.caltevex.mygram.databinding.DialogAddServerBinding

internal class AddServerVerifyStatusUpdater(
    private val dialogView: DialogAddServerBinding,
    private val fragment: ServerSettingsFragment
) {
    fun update(result: VerifyServerResult?) {
        // Null means nothing to report, so the line is only hidden and its previous text stays.
        if (result == null) {
            dialogView.textViewVerifyStatus.visibility = View.GONE
        } else {
            // As an expression with no else, this when covers every VerifyServerResult case. Only
            // Success is green, and Unreachable appends its reason to the message.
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
            // Shown only after text and colour are set.
            dialogView.textViewVerifyStatus.visibility = View.VISIBLE
        }
    }
}
