/*
 * Shows the call participants' names, joined with commas, in the optional text view. When the list
 * is empty it falls back to the current call contact's name, or to a fixed label.
 */
package org.caltevex.mygram.ui.chat

import android.widget.TextView

internal suspend fun ContactChatActivity.observeParticipantNames(participantsNames: TextView?) {
    callStateManager.participantNames.collect { names ->
        val displayText = if (names.isNotEmpty()) {
            names.joinToString(", ")
        } else {
            callStateManager.currentCallContactName.value ?: "Звонок"
        }
        participantsNames?.text = displayText
        participantsNames?.isSelected = true
    }
}
