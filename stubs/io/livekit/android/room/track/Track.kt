// Stand-in for LiveKit's tracks (io.livekit.android.room.track): media needs WebRTC's native
// libraries, which cannot run here, so tracks carry no media; a camera track only remembers which
// camera it would use, and asking for a track's statistics delivers none.
package io.livekit.android.room.track

import livekit.org.webrtc.RTCStatsCollectorCallback

enum class DataPublishReliability { RELIABLE, LOSSY }

abstract class Track(val name: String, val kind: Kind) {
    enum class Kind { AUDIO, VIDEO }

    /** WebRTC statistics of this track: without media there are none, so the report is null. */
    fun getRTCStats(callback: RTCStatsCollectorCallback) = callback.onStatsDelivered(null)
}

class LocalVideoTrack(name: String) : Track(name, Kind.VIDEO) {
    var isFrontFacing: Boolean = true
        private set

    /**
     * Only the flag flips; no camera is opened.
     */
    fun switchCamera() {
        isFrontFacing = !isFrontFacing
    }
}

open class TrackPublication(val sid: String, val kind: Track.Kind, open val track: Track?)

/** Another member's publication as this member sees it: its track reaches here only while subscribed. */
class RemoteTrackPublication(internal val source: TrackPublication) : TrackPublication(source.sid, source.kind, null) {
    @Volatile
    var subscribed: Boolean = true
        private set
    override val track: Track? get() = if (subscribed) source.track else null

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }
}
