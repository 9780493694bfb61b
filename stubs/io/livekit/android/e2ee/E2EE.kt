// Stand-in for LiveKit's end-to-end encryption options (io.livekit.android.e2ee): the SDK's frame
// encryption lives in WebRTC's native libraries, which cannot run here, and no media flows in the
// stand-in, so the options are only carried by the room.
package io.livekit.android.e2ee

interface KeyProvider

class BaseKeyProvider(
    val ratchetWindowSize: Int = 0,
    val enableSharedKey: Boolean = true
) : KeyProvider

data class E2EEOptions(val keyProvider: KeyProvider = BaseKeyProvider())
