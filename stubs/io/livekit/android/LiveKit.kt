// Stand-in for the LiveKit Android SDK's entry points (io.livekit.android): the SDK needs WebRTC's
// native Android libraries and a LiveKit SFU, neither of which runs here. Rooms made here meet in
// one process (see room/Room.kt); no media flows.
package io.livekit.android

import android.content.Context
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.room.Room
import io.livekit.android.util.LoggingLevel
import livekit.org.webrtc.PeerConnection

object LiveKit {
    var loggingLevel: LoggingLevel = LoggingLevel.OFF
        private set

    fun setLoggingLevel(level: LoggingLevel) {
        loggingLevel = level
    }

    /**
     * appContext is ignored, and no WebRTC factory is made.
     */
    fun create(appContext: Context, options: RoomOptions = RoomOptions()): Room = Room(options)
}

data class RoomOptions(
    val adaptiveStream: Boolean = false,
    val dynacast: Boolean = false,
    val e2eeOptions: E2EEOptions? = null
)

data class ConnectOptions(val rtcConfig: PeerConnection.RTCConfiguration? = null)
