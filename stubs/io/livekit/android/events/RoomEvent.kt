// Stand-in for LiveKit's room events (io.livekit.android.events): the SDK cannot run here. The
// stand-in's rooms (room/Room.kt) emit these as members join, leave, send data and change
// attributes.
package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class EventListenable<T> internal constructor() {
    internal val flow = MutableSharedFlow<T>(extraBufferCapacity = 256)
    val events: SharedFlow<T> get() = flow
}

sealed class RoomEvent(val room: Room) {
    class Connected(room: Room) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception?) : RoomEvent(room)
    class ParticipantConnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class DataReceived(room: Room, val data: ByteArray, val participant: RemoteParticipant?, val topic: String?) : RoomEvent(room)
    class ParticipantAttributesChanged(
        room: Room,
        val participant: Participant,
        val changedAttributes: Map<String, String>,
        val oldAttributes: Map<String, String>
    ) : RoomEvent(room)
}
