/*
 * Reacts to app-wide events: when a conference message's conferenceUuid equals that of the open
 * activity, the activity's view model reloads its history. Other events and other conferences are
 * ignored.
 */
package org.caltevex.mygram.ui.conference

class ConferenceEventCollector(
    private val activity: ConferenceChatActivity
) : kotlinx.coroutines.flow.FlowCollector<org.caltevex.mygram.service.EventBus.Event> {
    override suspend fun emit(value: org.caltevex.mygram.service.EventBus.Event) {
        if (value is org.caltevex.mygram.service.EventBus.Event.ConferenceMessage) {
            if (value.conferenceUuid == activity.conferenceUuid) {
                android.util.Log.d("ConferenceChatActivity", "📩 New conference message via EventBus, refreshing history")
                activity.viewModel.loadHistory()
            }
        }
    }
}
