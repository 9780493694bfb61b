package org.caltevex.mygram.ui.chat

/**
 * Message delivery status for UI display
 */
enum class MessageStatus {
    /**
     * Declaration order reads as delivery order, from SENDING up to READ.
     */
    SENDING,
    SENT,
    DELIVERED,
    READ,
    FAILED
}
