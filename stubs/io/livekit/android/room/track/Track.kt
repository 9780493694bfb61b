// Stand-in for LiveKit's tracks (io.livekit.android.room.track): media needs WebRTC's native
// libraries, which cannot run here, so tracks carry no media; a camera track only remembers which
// camera it would use.
package io.livekit.android.room.track

enum class DataPublishReliability { RELIABLE, LOSSY }

abstract class Track(val name: String, val kind: Kind) {
    enum class Kind { AUDIO, VIDEO }
}

class LocalVideoTrack(name: String) : Track(name, Kind.VIDEO) {
    var isFrontFacing: Boolean = true
        private set

    fun switchCamera() {
        isFrontFacing = !isFrontFacing
    }
}

open class TrackPublication(val sid: String, val kind: Track.Kind, open val track: Track?)
