/*
 * Pushes each emitted message list into the chat adapter and sets the empty-state text from that
 * same list: visible when it is empty, GONE otherwise.
 */
package org.caltevex.mygram.ui.conference

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import org.caltevex.mygram.domain.model.ConferenceMessage

/** FlowCollector — обновляет адаптер при изменении списка сообщений */
internal class MessagesCollector(
    private val activity: ConferenceChatActivity,
) : FlowCollector<List<ConferenceMessage>> {
    override suspend fun emit(value: List<ConferenceMessage>) {
        activity.chatAdapter.submitList(value)
        activity.emptyStateText.visibility = if (value.isEmpty()) View.VISIBLE else View.GONE
    }
}
