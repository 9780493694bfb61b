package org.caltevex.mygram.service

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Simple state manager to track which chat is currently open
 */
@Singleton
class ChatStateManager @Inject constructor() {

    @Volatile
    var currentOpenChat: String? = null
        private set

    fun setCurrentOpenChat(contactPublicKey: String?) {
        currentOpenChat = contactPublicKey
    }

    /**
     * Check if a chat with given public key is currently open
     */
    fun isChatOpen(contactPublicKey: String): Boolean {
        return currentOpenChat == contactPublicKey
    }

}
