/*
 * Shows the reply target's sender and the first 60 characters of its text in the preview bar
 * shared with EditPreviewCollector; a null value hides the bar only while no message is being
 * edited, so an active edit preview stays visible.
 */
package org.caltevex.mygram.ui.conference

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.domain.model.ConferenceMessage

/** FlowCollector — показывает/скрывает превью reply над input */
internal class ReplyPreviewCollector(
    private val activity: ConferenceChatActivity,
) : FlowCollector<ConferenceMessage?> {
    override suspend fun emit(value: ConferenceMessage?) {
        if (value != null) {
            activity.replyPreviewContainer.visibility = View.VISIBLE
            activity.replyPreviewText.text = "↩ ${value.senderName}: ${value.content.take(60)}"
        } else if (activity.viewModel.editingMessage.value == null) {
            activity.replyPreviewContainer.visibility = View.GONE
        }
    }
}
