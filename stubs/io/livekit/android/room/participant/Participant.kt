// Stand-in for LiveKit's participants (io.livekit.android.room.participant): the SDK cannot run
// here. A remote participant is the view one room member has of another member's local
// participant in the same process; data and attribute changes are relayed by the room
// (room/Room.kt). No media: microphone and camera only change what is published.
package io.livekit.android.room.participant

import io.livekit.android.room.Room
import io.livekit.android.room.track.DataPublishReliability
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.RemoteTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

/**
 * Remote participants here read another in-process room's local participant directly, rather than
 * holding state a server sends.
 */
abstract class Participant internal constructor() {
    @JvmInline
    value class Identity(val value: String)

    abstract val identity: Identity?
    abstract val attributes: Map<String, String>
    abstract val trackPublications: Map<String, TrackPublication>

    val videoTrackPublications: List<Pair<TrackPublication, Track?>>
        get() = trackPublications.values.filter { it.kind == Track.Kind.VIDEO }.map { it to it.track }
}

class LocalParticipant internal constructor(private val room: Room) : Participant() {
    override var identity: Identity? = null
        internal set
    override var attributes: Map<String, String> = emptyMap()
        private set
    private val publications = LinkedHashMap<String, TrackPublication>()
    override val trackPublications: Map<String, TrackPublication> get() = synchronized(publications) { LinkedHashMap(publications) }

    var isMicrophoneEnabled: Boolean = false
        private set

    /**
     * Only a flag changes here; LiveKit would also publish or mute a microphone audio track.
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        isMicrophoneEnabled = enabled
        return true
    }

    suspend fun setCameraEnabled(enabled: Boolean): Boolean {
        synchronized(publications) {
            if (enabled) publications.getOrPut(CAMERA) { TrackPublication(CAMERA, Track.Kind.VIDEO, LocalVideoTrack(CAMERA)) }
            else publications.remove(CAMERA)
        }
        return true
    }

    /**
     * The reliability argument is ignored here; LiveKit picks a reliable or lossy data channel by
     * it.
     */
    suspend fun publishData(
        data: ByteArray,
        reliability: DataPublishReliability = DataPublishReliability.RELIABLE,
        topic: String? = null
    ): Result<Unit> = room.relayData(data, topic)

    fun updateAttributes(attributes: Map<String, String>) {
        val old = this.attributes
        this.attributes = old + attributes
        room.relayAttributes(attributes, old)
    }

    private companion object {
        const val CAMERA = "camera"
    }
}

class RemoteParticipant internal constructor(internal val source: LocalParticipant) : Participant() {
    override val identity: Identity? get() = source.identity
    override val attributes: Map<String, String> get() = source.attributes
    private val remotePublications = HashMap<String, RemoteTrackPublication>()
    override val trackPublications: Map<String, TrackPublication>
        get() = synchronized(remotePublications) {
            source.trackPublications.mapValues { (sid, publication) -> remotePublications[sid]?.takeIf { it.source === publication } ?: RemoteTrackPublication(publication).also { remotePublications[sid] = it } }
        }
}
