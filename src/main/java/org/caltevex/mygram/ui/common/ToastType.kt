/*
 * Categories that callers pass to ToastManager.show to label a message.
 */
package org.caltevex.mygram.ui.common

enum class ToastType {
    ERROR,
    INFO,
    WARNING,
    MISSED_CALL
}
