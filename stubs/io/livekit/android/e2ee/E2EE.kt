// Stand-in for LiveKit's end-to-end encryption options (io.livekit.android.e2ee): the SDK's frame
// encryption lives in WebRTC's native libraries, which cannot run here, and no media flows in the
// stand-in, so the options are only carried by the room and a shared key is only kept.
package io.livekit.android.e2ee

interface KeyProvider {
    fun setSharedKey(key: String, keyIndex: Int? = 0): Boolean
}

/**
 * ratchetWindowSize is kept but never applied, so no ratcheting happens.
 */
class BaseKeyProvider(
    val ratchetWindowSize: Int = 0,
    val enableSharedKey: Boolean = true
) : KeyProvider {
    /** The shared key by index, as last set. */
    val sharedKeys = HashMap<Int, String>()

    override fun setSharedKey(key: String, keyIndex: Int?): Boolean {
        if (!enableSharedKey) return false
        sharedKeys[keyIndex ?: 0] = key
        return true
    }
}

data class E2EEOptions(val keyProvider: KeyProvider = BaseKeyProvider())
