// Stand-in for LiveKit's Room (io.livekit.android.room): the SDK needs WebRTC's native libraries
// and a LiveKit SFU. Here a room is joined in this process: connect reads the room name and the
// identity from the token's payload (a JWT naming "sub" and "video.room", as the server hands
// out), and every Room connected with the same URL and room name sees the others as remote
// participants and receives their data messages and attribute changes as events. No media flows.
package io.livekit.android.room

import com.google.gson.JsonParser
import io.livekit.android.ConnectOptions
import io.livekit.android.RoomOptions
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import java.util.Base64

class Room internal constructor(val options: RoomOptions) {
    /**
     * RECONNECTING is never entered here.
     */
    enum class State { CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING }

    @Volatile
    var state: State = State.DISCONNECTED
        private set
    var name: String? = null
        private set
    val events = EventListenable<RoomEvent>()
    val localParticipant = LocalParticipant(this)

    private val remotes = LinkedHashMap<Participant.Identity, RemoteParticipant>()
    val remoteParticipants: Map<Participant.Identity, RemoteParticipant> get() = synchronized(hub) { LinkedHashMap(remotes) }

    private var key: String? = null

    suspend fun connect(url: String, token: String, options: ConnectOptions = ConnectOptions()) {
        require(url.startsWith("ws://") || url.startsWith("wss://")) { "Not a LiveKit URL: $url" }
        // The token's signature and expiry are not checked here. A LiveKit server refuses a token
        // it cannot verify.
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(token.split(".")[1]))).asJsonObject
        val identity = claims.get("sub")?.asString ?: throw IllegalArgumentException("Token names no identity")
        val roomName = claims.getAsJsonObject("video")?.get("room")?.asString ?: throw IllegalArgumentException("Token names no room")
        state = State.CONNECTING
        name = roomName
        localParticipant.identity = Participant.Identity(identity)
        val joined = url.trimEnd('/') + "#" + roomName
        // A second connection under the same identity replaces the first, as an SFU does.
        synchronized(hub) { hub[joined].orEmpty().filter { it.localParticipant.identity == localParticipant.identity } }
            .forEach { it.disconnect() }
        synchronized(hub) {
            val members = hub.getOrPut(joined) { mutableListOf() }
            for (member in members) {
                remotes[member.localParticipant.identity!!] = RemoteParticipant(member.localParticipant)
                val me = RemoteParticipant(localParticipant)
                member.remotes[localParticipant.identity!!] = me
                member.events.flow.tryEmit(RoomEvent.ParticipantConnected(member, me))
            }
            members += this
            key = joined
            state = State.CONNECTED
        }
        events.flow.tryEmit(RoomEvent.Connected(this))
    }

    fun disconnect() {
        synchronized(hub) {
            val joined = key ?: return
            key = null
            state = State.DISCONNECTED
            hub[joined]?.remove(this)
            remotes.clear()
            for (member in hub[joined].orEmpty()) {
                member.remotes.remove(localParticipant.identity!!)?.let {
                    member.events.flow.tryEmit(RoomEvent.ParticipantDisconnected(member, it))
                }
            }
        }
        events.flow.tryEmit(RoomEvent.Disconnected(this, null))
    }

    internal fun relayData(data: ByteArray, topic: String?): Result<Unit> = synchronized(hub) {
        val joined = key ?: return Result.failure(IllegalStateException("Room is not connected"))
        for (member in hub[joined].orEmpty()) if (member !== this) {
            member.events.flow.tryEmit(RoomEvent.DataReceived(member, data.copyOf(), member.remotes[localParticipant.identity!!], topic))
        }
        Result.success(Unit)
    }

    internal fun relayAttributes(changed: Map<String, String>, old: Map<String, String>) = synchronized(hub) {
        val joined = key ?: return
        for (member in hub[joined].orEmpty()) if (member !== this) {
            val participant = member.remotes[localParticipant.identity!!] ?: continue
            member.events.flow.tryEmit(RoomEvent.ParticipantAttributesChanged(member, participant, changed, old))
        }
    }

    private companion object {
        /** Rooms in this process by URL and room name. */
        val hub = mutableMapOf<String, MutableList<Room>>()
    }
}
