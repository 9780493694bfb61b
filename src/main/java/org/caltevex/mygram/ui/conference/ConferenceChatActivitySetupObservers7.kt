package org.caltevex.mygram.ui.conference

/**
 * Never returns normally while the scope runs; cancelling the scope is the only way to stop
 * listening for bus events.
 */
internal suspend fun ConferenceChatActivity.collectEventBus() {
    eventBus.events.collect(ConferenceEventCollector(this))
}
