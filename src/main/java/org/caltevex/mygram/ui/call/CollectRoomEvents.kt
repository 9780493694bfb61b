package org.caltevex.mygram.ui.call

import android.util.Log
import io.livekit.android.events.RoomEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow

/**
 * Collect room events and forward them to the activity
 */
internal suspend fun CallActivity.collectRoomEvents(roomEventsFlow: Flow<RoomEvent>) {
    try {
        roomEventsFlow.collect { event ->
            Log.d("CallActivity", "📞📞📞 Room event received: ${event.javaClass.simpleName}")
            handleRoomEvent(event)
        }
    } catch (e: CancellationException) {
        Log.d("CallActivity", "📞 Events collection cancelled (Activity destroyed)")
        // Rethrown so the coroutine still cancels; the Exception catch below would otherwise
        // swallow it.
        throw e // re-throw to properly cancel the coroutine
    } catch (e: Exception) {
        // Any other error ends collection, and later events go unhandled.
        Log.e("CallActivity", "❌ Error collecting room events", e)
    }
}
