// Stand-in for the Headwind MDM client library (com.hmdm): the MDM server and its launcher are not
// here. It keeps the app settings that the launcher hands over, connects at once, and tells the
// handler when the launcher changes a setting (setString, the launcher's side).
package com.hmdm

import android.content.Context

class HeadwindMDM private constructor() {
    interface EventHandler {
        fun onHeadwindMDMConnected()
        fun onHeadwindMDMDisconnected()
        fun onHeadwindMDMConfigChanged()
    }

    private val settings = mutableMapOf<String, String>()
    private var handler: EventHandler? = null

    var isConnected = false
        private set

    /**
     * The context is ignored, and the handler hears of the connection before connect returns.
     */
    fun connect(context: Context, handler: EventHandler): Boolean {
        this.handler = handler
        isConnected = true
        handler.onHeadwindMDMConnected()
        return true
    }

    fun getString(key: String): String? = settings[key]

    fun setString(key: String, value: String?) {
        if (value == null) settings.remove(key) else settings[key] = value
        if (isConnected) handler?.onHeadwindMDMConfigChanged()
    }

    companion object {
        private val instance = HeadwindMDM()

        @JvmStatic
        fun getInstance(): HeadwindMDM = instance
    }
}
