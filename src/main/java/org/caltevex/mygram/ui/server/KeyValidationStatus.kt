package org.caltevex.mygram.ui.server

/**
 * Status of server encryption key validation.
 */
enum class KeyValidationStatus {
    /**
     * Initial state, before any check has been started.
     */
    NOT_CHECKED,
    CHECKING,
    VALID,
    INVALID
}
