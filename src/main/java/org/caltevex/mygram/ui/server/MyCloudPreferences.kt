package org.caltevex.mygram.ui.server

import android.content.Context

/**
 * Per-server flag whether the server's identity was last confirmed (its /health answer signed
 * with the stored key); ServerManagementViewModel clears it on an edit and sets it once the
 * edited server answers.
 */
class MyCloudPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("mycloud_prefs", Context.MODE_PRIVATE)

    fun setServerVerified(serverId: String, verified: Boolean) {
        // One key per server id; apply() updates memory at once and writes to disk in the
        // background.
        prefs.edit().putBoolean("server_verified_$serverId", verified).apply()
    }
}
