/*
 * Shows the message being edited in the input field and in the preview bar that
 * ReplyPreviewCollector also uses; a null value hides the bar only while no reply is selected.
 */
package org.caltevex.mygram.ui.conference

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.domain.model.ConferenceMessage

/** FlowCollector — показывает/скрывает превью edit над input */
internal class EditPreviewCollector(
    private val activity: ConferenceChatActivity,
) : FlowCollector<ConferenceMessage?> {
    override suspend fun emit(value: ConferenceMessage?) {
        if (value != null) {
            activity.messageInput.setText(value.content)
            // Places the cursor after the text, e.g. at index 5 for a five-character message.
            activity.messageInput.setSelection(value.content.length)
            activity.replyPreviewContainer.visibility = View.VISIBLE
            activity.replyPreviewText.text = "✏️ Редактирование: ${value.content.take(60)}"
        } else if (activity.viewModel.replyToMessage.value == null) {
            activity.replyPreviewContainer.visibility = View.GONE
        }
    }
}
