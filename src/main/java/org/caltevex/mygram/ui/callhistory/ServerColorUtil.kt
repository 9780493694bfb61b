/*
 * Picks a stable accent color for a server from a fixed palette by hashing its public key or, when
 * that is null or blank, its server id.
 */
package org.caltevex.mygram.ui.callhistory

import android.graphics.Color

object ServerColorUtil {

    private val PALETTE = intArrayOf(
        Color.parseColor("#007AFF"),
        Color.parseColor("#FF9500"),
        Color.parseColor("#34C759"),
        Color.parseColor("#AF52DE"),
        Color.parseColor("#FF3B30"),
        Color.parseColor("#5AC8FA"),
        Color.parseColor("#FFCC00"),
        Color.parseColor("#FF2D55")
    )

    private fun colorIndex(key: String): Int {
        var hash = 5381L
        for (byte in key.toByteArray(Charsets.UTF_8)) {
            // Masking to 32 bits keeps hash non-negative even for negative UTF-8 bytes, so the
            // remainder is always a valid index from 0 to 7.
            hash = ((hash * 31) + byte.toLong()) and 0xFFFFFFFFL
        }
        return (hash % PALETTE.size).toInt()
    }

    fun defaultColor(serverPublicKey: String?, serverId: String): Int {
        val key = if (!serverPublicKey.isNullOrBlank()) serverPublicKey else serverId
        return PALETTE[colorIndex(key)]
    }
}
