package org.caltevex.mygram.ui.call

/**
 * Call state machine for managing call lifecycle
 */
enum class CallState {
    /** No call activity */
    IDLE,
    
    /** Outgoing call in progress, waiting for contact to answer */
    CALLING_WAIT_RESPONSE,
    
    /** Incoming call ringing, waiting for user to answer/decline */
    INCOMING_RINGING,
    
    /** Call answered, preparing to connect */
    CALL_ANSWERED,
    
    /** Establishing connection with SFU server */
    CONNECTING_TO_SFU,
    
    /** Attempting to reconnect to SFU server */
    SFU_SERVER_RECONNECTING,
    
    /** Exchanging E2EE encryption keys */
    E2EE_KEY_EXCHANGE,
    
    /** Call is active */
    CALL_ACTIVE,
    
    /** Call ended */
    CALL_ENDED
}
